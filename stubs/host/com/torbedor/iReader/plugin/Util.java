// Stand-in for the host app's HTTP event codes used with CALLBACK.
package com.torbedor.iReader.plugin;

public class Util {

    /** Success: the body arrived (the same code as IPluginHttpListener's success event 5). */
    public static final int HTTP_EVENT_PASSPORT_LOGIN_GET_DATA_SUCC_OK = 5;
}
