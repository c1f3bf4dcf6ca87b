// Stand-in for the host app's facade for plug-ins (PluginRely): HTTP to the replacement backend
// (host.server), images, sign-in, bookshelf, toasts, dialogs, page starts, local broadcasts and
// event logging. Settings are read through HostConfig.
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginRely {

    private static final String TAG = "PluginRely";

    /** IPluginHttpListener events: 5 = body received, 0 = failed, -1 = no network / exception. */
    private static final int EVENT_SUCCESS = 5;
    private static final int EVENT_FAIL = 0;
    private static final int EVENT_NO_NET = -1;

    /** Action of the local broadcast sent by invokeJavascriptActionDoCommend; the command is in extra "param". */
    private static final String ACTION_JS_DO_COMMAND = "com.torbedor.iReader.action.JS_DO_COMMAND";

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final long QUICK_CLICK_MS = 500L;

    public static String URL_BASE_PHP = HostConfig.server();
    public static String NO_NET = "网络已断开";
    /** The request path reported (HttpInfo.mRequestMethod) for addBookToShelfAsyn. */
    public static String PATH_BOOK_OPERATION_ADD = "/zybk/api/bookshelf/add";

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "host-work-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Bodies of earlier successful requests, keyed by method, URL and body. */
    private static final Map<String, String> sHttpCache = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    return size() > 32;
                }
            });

    /** The URL each ImageView waits for (main thread only), so a late answer for an older URL is dropped. */
    private static final Map<ImageView, String> sImageRequests = new WeakHashMap<ImageView, String>();

    private static final Set<Integer> sBookshelf = Collections.synchronizedSet(new HashSet<Integer>());

    private static Dialog sHalfDialog;
    private static long sLastClickTime = -1;

    // ---------------------------------------------------------------------------------------------
    // Nested host types

    public interface IPluginHttpListener {
        /** event 5: data is the body (String); 0: failed; -1: no network. params[0] is the PluginAccessHttpTask. */
        <T> void onHttpEvent(int event, Object data, Object... params);
    }

    public interface IPluginHttpCacheListener {
        /** Gets the body kept from an earlier identical request; returns true when it was used. */
        <T> boolean isCacheAvailable(String data, Object... params);
    }

    /** What the host knows of a request. */
    public static class HttpInfo {
        /** The request's API path (for addBookToShelfAsyn: PATH_BOOK_OPERATION_ADD). */
        public String mRequestMethod;

        HttpInfo(String requestMethod) {
            mRequestMethod = requestMethod;
        }
    }

    /** A request of the host; passed as params[0] to IPluginHttpListener.onHttpEvent. */
    public static class PluginAccessHttpTask {
        public static final int ERROR = EVENT_FAIL;
        public static final int CANCELD = EVENT_NO_NET;

        public HttpInfo mInfo;

        PluginAccessHttpTask(String requestMethod) {
            mInfo = new HttpInfo(requestMethod);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Settings, context, device

    public static int getAPIVersion() {
        return HostConfig.version();
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static String getPackageName() {
        Context context = getAppContext();
        return context == null ? null : context.getPackageName();
    }

    public static String getAppId() {
        return HostConfig.appId();
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    public static boolean getEnableNight() {
        return HostConfig.night();
    }

    public static boolean isCurrentFreeMode() {
        return HostConfig.freeMode();
    }

    public static int getReadConfigScreenDirection() {
        return HostConfig.screenDirection();
    }

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    public static int getDisplayHeight() {
        return DeviceInfor.DisplayHeight();
    }

    /** Top inset of a notched ("diff shape") screen: the current activity's display cutout, 0 without one. */
    public static int getDiffShapeScreenTopPadding() {
        Activity activity = getCurrActivity();
        if (activity != null && Build.VERSION.SDK_INT >= 28 && activity.getWindow() != null) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }
        return 0;
    }

    public static long getServerTimeOrPhoneTime() {
        return DATE.getFixedTimeStamp();
    }

    /** Delay in seconds before the host sends a custom event; the stand-in sends (logs) at once. */
    public static int getCustomEventDelay(int scene) {
        return 0;
    }

    /** [0] is the id of the book the host is playing (setting host.playBook, empty when none). */
    public static Object[] getCurrentPlayBookClub() {
        return new Object[]{HostConfig.playBook()};
    }

    /** The reader's colours: day or night (host.night), and a 24 dp top info bar. */
    public static RenderConfig getRenderConfig() {
        int infoBarTopHeight = dipToPixel(24);
        if (getEnableNight()) {
            return new RenderConfig(0xFF1C1C1E, 0xFF8A8A8A, infoBarTopHeight);
        }
        return new RenderConfig(0xFFF6F0E3, 0xFF2E2E2E, infoBarTopHeight);
    }

    /** Minutes read today (host.readMinutes) and in the current session (host.curReadMinutes). */
    public static ReadTimeBean getReadTimeData() {
        return new ReadTimeBean(HostConfig.curReadMinutes(), HostConfig.readMinutes());
    }

    /**
     * 1 wifi, 2 2G (or unknown mobile), 3 3G, 4 4G/5G, -1 no network. The setting host.net wins
     * when present; otherwise the ConnectivityManager decides; without a context, 1.
     */
    public static int getNetType() {
        Integer configured = HostConfig.net();
        if (configured != null) {
            return configured;
        }
        Context context = getAppContext();
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info == null || !info.isConnected()) {
                        return -1;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_WIFI
                            || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        return 1;
                    }
                    return mobileNetType(info.getSubtype());
                }
            } catch (RuntimeException e) {
                LOG.E(TAG, "getNetType: " + e);
            }
        }
        return 1;
    }

    public static int getNetTypeImmediately() {
        return getNetType();
    }

    private static int mobileNetType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 2;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // URLs and HTTP

    public static String appendURLParam(String url) {
        return com.torbedor.iReader.app.URL.appendURLParam(url);
    }

    /** Adds "sign": the MD5 of the sorted key=value pairs and the user name (no time, so equal requests stay equal). */
    public static void addSignParam(Map<String, String> params) {
        if (params == null) {
            return;
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && !"sign".equals(entry.getKey())) {
                sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        builder.append("&key=").append(getUserName());
        params.put("sign", md5(builder.toString()));
    }

    /**
     * GET url on a worker thread; the listener hears on the main looper. When netOnly is false and
     * a cache listener is given, a body kept from an earlier identical request is offered to it
     * first, and no request is made when it returns true.
     */
    public static void getUrlString(boolean netOnly, String url, IPluginHttpListener listener,
                                    IPluginHttpCacheListener cacheListener, Object... params) {
        request("GET", netOnly, url, null, listener, cacheListener);
    }

    /** GET url; the callback hears onHttpEvent(url, 5, body) on success, (url, 0 or -1, null) on failure. */
    public static void getUrlString(boolean netOnly, final String url, final CALLBACK callback, Object param) {
        request("GET", netOnly, url, null, callback == null ? null : new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                callback.onHttpEvent(url, event, data);
            }
        }, null);
    }

    /**
     * POST body (UTF-8; sent as JSON when it starts with '{' or '[', as a form otherwise) to url.
     * Answers like getUrlString. The extra strings are accepted and not used.
     */
    public static void postUrlString(boolean netOnly, String url, IPluginHttpListener listener,
                                     IPluginHttpCacheListener cacheListener, String body, String... extra)
            throws UnsupportedEncodingException {
        byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
        request("POST", netOnly, url, bytes, listener, cacheListener);
    }

    private static void request(final String method, final boolean netOnly, final String url, final byte[] body,
                                final IPluginHttpListener listener, final IPluginHttpCacheListener cacheListener) {
        final PluginAccessHttpTask task = new PluginAccessHttpTask(pathOf(url));
        final String cacheKey = method + " " + url + "\n" + (body == null ? "" : new String(body, Charset.forName("UTF-8")));
        final Runnable network = new Runnable() {
            @Override
            public void run() {
                sExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final HttpResult result = execute(method, url, body);
                        if (result.event == EVENT_SUCCESS) {
                            sHttpCache.put(cacheKey, result.text());
                        }
                        postMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onHttpEvent(result.event, result.event == EVENT_SUCCESS ? result.text() : null, task);
                                }
                            }
                        });
                    }
                });
            }
        };
        final String cached = cacheListener != null && !netOnly ? sHttpCache.get(cacheKey) : null;
        if (cached == null) {
            network.run();
            return;
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                if (!cacheListener.isCacheAvailable(cached)) {
                    network.run();
                }
            }
        });
    }

    private static final class HttpResult {
        final int event;
        final byte[] bytes;
        final String charset;

        HttpResult(int event, byte[] bytes, String charset) {
            this.event = event;
            this.bytes = bytes;
            this.charset = charset;
        }

        String text() {
            if (bytes == null) {
                return null;
            }
            try {
                return new String(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                return new String(bytes, Charset.forName("UTF-8"));
            }
        }
    }

    /** Runs one request on the calling thread, against the host.server setting. */
    private static HttpResult execute(String method, String url, byte[] body) {
        if (getNetType() == -1) {
            LOG.E(TAG, method + " " + url + ": no network");
            return new HttpResult(EVENT_NO_NET, null, "UTF-8");
        }
        if (TextUtils.isEmpty(url)) {
            return new HttpResult(EVENT_FAIL, null, "UTF-8");
        }
        HttpURLConnection connection = null;
        try {
            String target = mapToServer(url);
            connection = (HttpURLConnection) new java.net.URL(target).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentTypeOf(body));
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            String charset = charsetOf(connection.getContentType());
            if (code >= 200 && code < 300) {
                return new HttpResult(EVENT_SUCCESS, bytes, charset);
            }
            LOG.E(TAG, method + " " + target + ": HTTP " + code);
            return new HttpResult(EVENT_FAIL, bytes, charset);
        } catch (IOException | RuntimeException e) {
            LOG.E(TAG, method + " " + url + ": " + e);
            return new HttpResult(EVENT_NO_NET, null, "UTF-8");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Replaces scheme, host and port of url by those of host.server; path and query stay. */
    static String mapToServer(String url) {
        String server = HostConfig.server();
        int serverScheme = server.indexOf("://");
        int serverAuthorityEnd = endOfAuthority(server, serverScheme < 0 ? 0 : serverScheme + 3);
        String origin = server.substring(0, serverAuthorityEnd);
        String rest;
        int scheme = url.indexOf("://");
        if (scheme >= 0 && scheme < indexOfAny(url, "/?#", 0)) {
            rest = url.substring(endOfAuthority(url, scheme + 3));
        } else {
            rest = url.startsWith("/") ? url : "/" + url;
        }
        if (rest.length() > 0 && rest.charAt(0) != '/') {
            rest = "/" + rest;
        }
        return escapeUnsafe(origin + rest);
    }

    private static int endOfAuthority(String url, int start) {
        int end = indexOfAny(url, "/?#", start);
        return end < 0 ? url.length() : end;
    }

    private static int indexOfAny(String text, String chars, int start) {
        for (int i = start; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return text.length();
    }

    /** Percent-encodes spaces, quotes and non-ASCII characters; everything else (including '%') stays. */
    private static String escapeUnsafe(String url) {
        StringBuilder builder = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ' && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^'
                    && c != '`' && c != '{' && c != '|' && c != '}') {
                builder.append(c);
            } else {
                int end = i + 1;
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
                    builder.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            }
        }
        return builder.toString();
    }

    private static String pathOf(String url) {
        if (url == null) {
            return "";
        }
        int scheme = url.indexOf("://");
        int start = scheme >= 0 && scheme < indexOfAny(url, "/?#", 0) ? endOfAuthority(url, scheme + 3) : 0;
        int end = indexOfAny(url, "?#", start);
        return url.substring(start, end);
    }

    private static String contentTypeOf(byte[] body) {
        for (byte b : body) {
            if (b == ' ' || b == '\t' || b == '\r' || b == '\n') {
                continue;
            }
            if (b == '{' || b == '[') {
                return "application/json; charset=UTF-8";
            }
            break;
        }
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    String charset = part.substring(8).trim().replace("\"", "");
                    if (charset.length() > 0 && Charset.isSupported(charset)) {
                        return charset;
                    }
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Images: loaded by the host's VolleyLoader (one memory cache with the plug-in's own lookups);
    // http(s) addresses go to host.server like every other request.

    /** Where the host keeps a downloaded icon of this URL; also the plug-in's cache key for it. */
    public static String getDownloadFullIconPathHashCode(String url) {
        String name = String.valueOf(url == null ? 0 : url.hashCode());
        Context context = getAppContext();
        if (context == null) {
            return name;
        }
        return context.getCacheDir().getAbsolutePath() + File.separator + "covers" + File.separator + name;
    }

    public static Drawable getDrawable(int resId) {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getResources().getDrawable(resId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            LOG.E(TAG, "getDrawable: no drawable " + resId);
            return null;
        }
    }

    /** Shows the default image at once, then the loaded one when it arrives and decodes. */
    public static void loadImage(final ImageView view, final String url, int width, int height,
                                 int defaultResId, Drawable defaultDrawable, Bitmap.Config config) {
        if (view == null) {
            return;
        }
        if (defaultDrawable != null) {
            view.setImageDrawable(defaultDrawable);
        } else if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        if (TextUtils.isEmpty(url)) {
            sImageRequests.remove(view);
            return;
        }
        sImageRequests.put(view, url);
        VolleyLoader.getInstance().get(imageUrl(url), url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                // A view reused for another URL in the meantime keeps the newer one.
                if (url.equals(sImageRequests.get(view))) {
                    sImageRequests.remove(view);
                    view.setImageBitmap(container.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                LOG.E(TAG, "loadImage " + url + ": " + error.getMessage());
                if (url.equals(sImageRequests.get(view))) {
                    sImageRequests.remove(view);
                }
            }
        }, width, height, config);
    }

    /** Hands the bitmap to target.setImageBitmap(bitmap, url, fromMemoryCache); a failed load is only logged. */
    public static void loadImage(final ZyImageTargetView target, final String url, int width, int height,
                                 Bitmap.Config config) {
        if (target == null || TextUtils.isEmpty(url)) {
            return;
        }
        VolleyLoader.getInstance().get(imageUrl(url), url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                target.setImageBitmap(container.getBitmap(), url, isImmediate);
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                LOG.E(TAG, "loadImage " + url + ": " + error.getMessage());
            }
        }, width, height, config);
    }

    /** listener.onResponse(bitmap, url, fromMemoryCache) or onError(error, url, null). */
    public static void loadImage(final String url, final ZyImageLoaderListener listener, int width, int height,
                                 Bitmap.Config config) {
        VolleyLoader.getInstance().get(imageUrl(url), url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (listener != null) {
                    listener.onResponse(container.getBitmap(), url, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (listener != null) {
                    listener.onError(error, url, null);
                }
            }
        }, width, height, config);
    }

    public static void volleyGetWh(ImageListener listener, String url, String cacheKey, int width, int height) {
        volleyGetWh(listener, url, cacheKey, width, height, Bitmap.Config.RGB_565);
    }

    /** Loads url into the memory cache under cacheKey (the url when empty) and reports to listener. */
    public static void volleyGetWh(ImageListener listener, String url, String cacheKey, int width, int height,
                                   Bitmap.Config config) {
        VolleyLoader.getInstance().get(imageUrl(url), TextUtils.isEmpty(cacheKey) ? url : cacheKey,
                listener, width, height, config);
    }

    /** http(s) addresses are sent to host.server; files and content/resource uris stay as they are. */
    private static String imageUrl(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") ? mapToServer(url) : url;
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in

    public static boolean isLoginSuccess() {
        return HostConfig.login();
    }

    public static void login(Activity activity) {
        login(activity, (Runnable) null);
    }

    /** Signs the user in (host.login becomes true) and runs the callback on the main looper. */
    public static void login(Activity activity, final Runnable afterLogin) {
        HostConfig.setLogin(true);
        LOG.I(TAG, "login: " + getUserName());
        if (afterLogin != null) {
            postMain(afterLogin);
        }
    }

    /** Signs the user in and runs task.executeLogined(null) on the main looper. */
    public static void login(Activity activity, final TaskImpl task) {
        login(activity, task == null ? null : new Runnable() {
            @Override
            public void run() {
                task.executeLogined(null);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Bookshelf (in memory)

    public static boolean isExistInBookshelf(int bookId) {
        return sBookshelf.contains(bookId);
    }

    /** Puts the book on the shelf; with showTip a toast says so. */
    public static void addToBookShelf(int bookId, boolean showTip) {
        sBookshelf.add(bookId);
        LOG.I(TAG, "addToBookShelf: " + bookId);
        if (showTip) {
            showToast("已加入书架");
        }
    }

    /**
     * Puts the book on the shelf and answers like a request to PATH_BOOK_OPERATION_ADD:
     * onHttpEvent(5, {"code":0,"msg":"ok","body":{"bookId":id}}, task) on the main looper;
     * (-1, null, task) without network; (0, null, task) for an id that is not a number.
     */
    public static void addBookToShelfAsyn(final String bookId, final IPluginHttpListener listener) {
        final PluginAccessHttpTask task = new PluginAccessHttpTask(PATH_BOOK_OPERATION_ADD);
        int event;
        String body = null;
        if (getNetType() == -1) {
            event = EVENT_NO_NET;
        } else {
            try {
                int id = Integer.parseInt(bookId == null ? "" : bookId.trim());
                sBookshelf.add(id);
                JSONObject bookBody = new JSONObject();
                bookBody.put("bookId", id);
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("msg", "ok");
                json.put("body", bookBody);
                body = json.toString();
                event = EVENT_SUCCESS;
            } catch (NumberFormatException | JSONException e) {
                LOG.E(TAG, "addBookToShelfAsyn: " + e);
                event = EVENT_FAIL;
            }
        }
        final int answerEvent = event;
        final String answerBody = body;
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHttpEvent(answerEvent, answerBody, task);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // UI: toasts, threads, dialogs, pages, broadcasts

    public static void showToast(final String msg) {
        APP.showToast(msg);
    }

    public static void showToast(final int resId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = getAppContext();
                if (context != null) {
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The stand-in never shows a progress dialog, so there is nothing to hide. */
    public static void hideProgressDialog() {
        LOG.D(TAG, "hideProgressDialog");
    }

    /** Posts the runnable to the main looper. */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            postMain(runnable);
        }
    }

    public static void submitTaskOnWorkThread(Runnable runnable) {
        if (runnable != null) {
            sExecutor.execute(runnable);
        }
    }

    /**
     * Debounce: true when the previous call (that returned false) was less than 500 ms ago.
     */
    public static boolean inQuickClick() {
        return inQuickClick(QUICK_CLICK_MS);
    }

    public static synchronized boolean inQuickClick(long interval) {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - sLastClickTime;
        if (sLastClickTime >= 0 && elapsed >= 0 && elapsed < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /** Half-screen dialog; onDismiss runs when it closes. */
    public static void showHalfH5Dialog(Context context, View view, final Runnable onDismiss) {
        showHalfDialog(context, view, onDismiss == null ? null : new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismiss.run();
            }
        });
    }

    public static void showHalfH5Dialog(Context context, View view, DialogInterface.OnDismissListener onDismiss) {
        showHalfDialog(context, view, onDismiss);
    }

    /** The callback would hear the page's task events; the stand-in's dialog hosts no such page. */
    public static void showHalfH5Dialog(Context context, View view, Callback callback) {
        showHalfDialog(context, view, null);
    }

    public static void closeHalfH5Dialog() {
        closeHalfDialog();
    }

    public static void closeHalfScreenDialog() {
        closeHalfDialog();
    }

    private static void showHalfDialog(final Context context, final View view,
                                       final DialogInterface.OnDismissListener onDismiss) {
        if (view == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeHalfDialog();
                Context dialogContext = context != null ? context : getCurrActivity();
                if (dialogContext == null) {
                    LOG.E(TAG, "showHalfH5Dialog: no context");
                    return;
                }
                final Dialog dialog = new Dialog(dialogContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                int height = dialogContext.getResources().getDisplayMetrics().heightPixels / 2;
                dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (sHalfDialog == d) {
                            sHalfDialog = null;
                        }
                        if (onDismiss != null) {
                            onDismiss.onDismiss(d);
                        }
                    }
                });
                sHalfDialog = dialog;
                dialog.show();
            }
        });
    }

    private static void closeHalfDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = sHalfDialog;
                sHalfDialog = null;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /** Starts ACTION_VIEW of url with the bundle as extras. */
    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        startView(activity, url, bundle, -1);
    }

    /** As startActivityOrFragment; a requestCode >= 0 starts for a result. The last flag is not used. */
    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle,
                                                        int requestCode, boolean flag) {
        startView(activity, url, bundle, requestCode);
    }

    /** Opens a book: ACTION_VIEW of bookId (the book's address) with extra "from". */
    public static void openBook(String bookId, String from) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookId));
        intent.putExtra("from", from);
        start(getCurrActivity(), intent, -1);
    }

    private static void startView(Activity activity, String url, Bundle bundle, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            LOG.E(TAG, "start: empty url");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(activity != null ? activity : getCurrActivity(), intent, requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            if (activity != null) {
                if (requestCode >= 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
                return;
            }
            Context context = getAppContext();
            if (context == null) {
                LOG.E(TAG, "start: no context for " + intent);
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.E(TAG, "start: " + e);
        }
    }

    public static void registerReceiverLocalBroadCast(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null && filter != null) {
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiverLocalBroadCast(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * Hands a command to the host's JavaScript bridge: the stand-in has no page of its own, so it
     * sends the local broadcast com.torbedor.iReader.action.JS_DO_COMMAND with extra "param".
     */
    public static void invokeJavascriptActionDoCommend(String param) {
        LOG.I(TAG, "invokeJavascriptActionDoCommend: " + param);
        Context context = getAppContext();
        if (context != null) {
            Intent intent = new Intent(ACTION_JS_DO_COMMAND);
            intent.putExtra("param", param);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Events: logged

    public static void event(String topic, String data, EventConfig config) {
        LOG.I(TAG, "event " + topic + " " + data + " " + config);
    }

    public static void showEvent(String name, boolean realTime, EventConfig config) {
        LOG.I(TAG, "showEvent " + name + " realTime=" + realTime + " " + config);
    }

    public static void clickEvent(String name, boolean realTime, EventConfig config) {
        LOG.I(TAG, "clickEvent " + name + " realTime=" + realTime + " " + config);
    }

    public static void setEvent(String id, String name, String page) {
        LOG.I(TAG, "setEvent " + id + " " + name + " " + page);
    }

    public static void track2SensorData(String eventName, JSONObject data) {
        LOG.I(TAG, "track2SensorData " + eventName + " " + data);
    }

    public static void initAccessSensorLog(String eventName, JSONObject data) {
        LOG.I(TAG, "initAccessSensorLog " + eventName + " " + data);
    }

    // ---------------------------------------------------------------------------------------------

    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postMain(runnable);
        }
    }

    private static int dipToPixel(int dip) {
        Context context = getAppContext();
        if (context == null) {
            return dip;
        }
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
