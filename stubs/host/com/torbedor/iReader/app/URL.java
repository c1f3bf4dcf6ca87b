// Stand-in for the host app's address book: the backend addresses the plug-in uses, all built from
// the host.server setting (HostConfig), and the common client parameters appended to a URL.
package com.torbedor.iReader.app;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URL {

    public static String URL_BASE_PHP;
    /** Read-award configuration; the caller appends the query string directly. */
    public static String URL_READ_AWARD_CONFIG;
    /** Read-award report (POST). */
    public static String URL_READ_AWARD_REPORT;
    /** Chapter-award request (POST). */
    public static String URL_CHAPTER_AWARD_REQUEST;
    /** Knowledge feed (POST). */
    public static String URL_KNOWLEDGE_FEED;
    /** H5 page of the free-mode reading tasks. */
    public static String URL_FREE_MODE_READ_TASK_PAGE;
    /** H5 page of the free-mode daily sign-in. */
    public static String URL_FREE_MODE_SIGN_JUMP_DEFAULT;

    static {
        refresh();
    }

    /**
     * Rebuilds every address from the current host.server setting. Requests are always sent to
     * the current setting anyway (PluginRely maps scheme, host and port), so this is only needed
     * when the addresses themselves are compared.
     */
    public static void refresh() {
        String base = HostConfig.server();
        URL_BASE_PHP = base;
        URL_READ_AWARD_CONFIG = base + "/zycp/readaward/config?";
        URL_READ_AWARD_REPORT = base + "/zycp/readaward/report";
        URL_CHAPTER_AWARD_REQUEST = base + "/zycp/chapteraward/request";
        URL_KNOWLEDGE_FEED = base + "/zybk/api/knowledge/feed";
        URL_FREE_MODE_READ_TASK_PAGE = base + "/zyfm/h5/readtask";
        URL_FREE_MODE_SIGN_JUMP_DEFAULT = base + "/zyfm/h5/sign";
    }

    /**
     * Appends the host's common parameter usr=&lt;user&gt; with '?' or '&amp;'. A URL that already
     * carries a usr parameter is returned unchanged.
     */
    public static String appendURLParam(String url) {
        if (url == null) {
            return null;
        }
        int fragmentIndex = url.indexOf('#');
        String fragment = fragmentIndex >= 0 ? url.substring(fragmentIndex) : "";
        String main = fragmentIndex >= 0 ? url.substring(0, fragmentIndex) : url;
        int queryIndex = main.indexOf('?');
        if (queryIndex >= 0) {
            String query = main.substring(queryIndex + 1);
            if (query.startsWith("usr=") || query.contains("&usr=")) {
                return url;
            }
        }
        String separator;
        if (queryIndex < 0) {
            separator = "?";
        } else if (main.endsWith("?") || main.endsWith("&")) {
            separator = "";
        } else {
            separator = "&";
        }
        return main + separator + "usr=" + encode(HostConfig.user()) + fragment;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
