// Stand-in for the host app's configuration: every setting the host stand-in reads, in one place.
// Each value is a Java system property, read again on every call, so a test can change it at any time.
package com.torbedor.iReader.app;

public final class HostConfig {

    /** Base address of the replacement backend; every request of the stand-in goes there. */
    public static final String KEY_SERVER = "host.server";
    /** The host's version code, returned by PluginRely.getAPIVersion(). */
    public static final String KEY_VERSION = "host.version";
    /** The signed-in user name. */
    public static final String KEY_USER = "host.user";
    /** Network type: 1 wifi, 2 2G, 3 3G, 4 4G, -1 no network. When unset, the ConnectivityManager decides. */
    public static final String KEY_NET = "host.net";
    /** Night mode of the reader. */
    public static final String KEY_NIGHT = "host.night";
    /** Whether the user is signed in; login(...) sets it to true. */
    public static final String KEY_LOGIN = "host.login";
    /** Minutes read today before the current session. */
    public static final String KEY_READ_MINUTES = "host.readMinutes";
    /** Minutes read in the current reading session. */
    public static final String KEY_CUR_READ_MINUTES = "host.curReadMinutes";
    /** Reader page direction: 0 is the normal (paged, portrait) mode. */
    public static final String KEY_SCREEN_DIRECTION = "host.screenDirection";
    /** Whether the host runs in its free (ad-supported) reading mode. */
    public static final String KEY_FREE_MODE = "host.freeMode";
    /** The app id the host reports to its backend. */
    public static final String KEY_APP_ID = "host.appId";
    /** Id of the book the host is currently playing (listening), empty when none. */
    public static final String KEY_PLAY_BOOK = "host.playBook";

    public static final String DEFAULT_SERVER = "http://127.0.0.1:18765";
    public static final int DEFAULT_VERSION = 7420400;
    public static final String DEFAULT_USER = "reader01";

    private HostConfig() {
    }

    /** The server address without a trailing slash. */
    public static String server() {
        String server = System.getProperty(KEY_SERVER, DEFAULT_SERVER).trim();
        if (server.length() == 0) {
            server = DEFAULT_SERVER;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    public static int version() {
        return getInt(KEY_VERSION, DEFAULT_VERSION);
    }

    public static String user() {
        return System.getProperty(KEY_USER, DEFAULT_USER);
    }

    /** The network type set by host.net, or null when the setting is absent or not a number. */
    public static Integer net() {
        String value = System.getProperty(KEY_NET);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean night() {
        return Boolean.parseBoolean(System.getProperty(KEY_NIGHT, "false"));
    }

    public static boolean login() {
        return Boolean.parseBoolean(System.getProperty(KEY_LOGIN, "true"));
    }

    public static void setLogin(boolean login) {
        System.setProperty(KEY_LOGIN, String.valueOf(login));
    }

    public static int readMinutes() {
        return getInt(KEY_READ_MINUTES, 0);
    }

    public static int curReadMinutes() {
        return getInt(KEY_CUR_READ_MINUTES, 0);
    }

    public static int screenDirection() {
        return getInt(KEY_SCREEN_DIRECTION, 0);
    }

    public static boolean freeMode() {
        return Boolean.parseBoolean(System.getProperty(KEY_FREE_MODE, "true"));
    }

    public static String appId() {
        return System.getProperty(KEY_APP_ID, "1");
    }

    public static String playBook() {
        return System.getProperty(KEY_PLAY_BOOK, "");
    }

    private static int getInt(String key, int defaultValue) {
        String value = System.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
