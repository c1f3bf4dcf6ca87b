// Stand-in for the host app's older HTTP callback (PluginRely.getUrlString(boolean, String, CALLBACK, Object)):
// onHttpEvent(url, Util.HTTP_EVENT_PASSPORT_LOGIN_GET_DATA_SUCC_OK, body) on success, event 0 or -1 on failure.
package com.torbedor.iReader.plugin;

public interface CALLBACK {

    void onHttpEvent(Object url, int eventId, Object param);
}
