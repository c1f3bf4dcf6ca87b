// Stand-in for the reader app's web backend: a small HTTP server on 127.0.0.1 (the JDK's
// com.sun.net.httpserver) that answers the plug-in's requests from the data set in
// stubs/server/resources/backend and from each request's own parameters.
package com.torbedor.iReader.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.HostConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One area of the backend: answers the paths it knows, null for the others. */
    public interface Api {
        /** A JSON String, a byte[] (a PNG image) or null when the path is not this api's. */
        Object answer(Request request) throws Exception;
    }

    /** A request's path, its query and form parameters, and its raw body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;

        Request(String method, URI uri, String body, String contentType) {
            this.method = method;
            this.path = uri.getPath();
            this.body = body;
            parseForm(uri.getRawQuery(), params);
            if (contentType == null || !contentType.contains("json")) {
                parseForm(body, params);
            }
        }

        public String param(String name, String defaultValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defaultValue : value;
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name, "").trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    private static final Api[] APIS = {
            new ReadAwardApi(), new ChapterAwardApi(), new ReadTaskApi(), new RecommendApi(), new KnowledgeApi()
    };

    private static BackendServer running;

    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on the port of the host's host.server setting, once per JVM. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer(URI.create(HostConfig.server()).getPort());
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] out = "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        String type = "application/json; charset=utf-8";
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
                    readAll(in), exchange.getRequestHeaders().getFirst("Content-Type"));
            for (Api api : APIS) {
                Object answer = api.answer(request);
                if (answer instanceof byte[]) {
                    status = 200;
                    out = (byte[]) answer;
                    type = "image/png";
                    break;
                } else if (answer != null) {
                    status = 200;
                    out = answer.toString().getBytes(StandardCharsets.UTF_8);
                    break;
                }
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
