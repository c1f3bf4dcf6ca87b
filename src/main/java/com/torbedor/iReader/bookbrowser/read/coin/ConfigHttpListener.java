/*
 * Receives the result of the config request made in getEntranceInfo and routes it back into
 * ReadAwardManager. It carries the user name, free-mode flag and isNet captured when the request
 * was made.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class ConfigHttpListener implements PluginRely.IPluginHttpListener {
    final boolean isFreeMode;
    final String userName;
    final ReadAwardManager owner;
    final boolean isNet;

    ConfigHttpListener(ReadAwardManager owner
            , String userName, boolean isFreeMode, boolean isNet) {
        this.owner = owner;
        this.userName = userName;
        this.isFreeMode = isFreeMode;
        this.isNet = isNet;
    }

    @Override
    public <T> void onHttpEvent(int event, Object data, Object... objects) {
        switch (event) {
            // Event 0 stops any recording in progress, event 5 passes the body to
            // parseConfigResponse, and other events are ignored.
            case 0:
                owner.stopRecordTime();
                LOG.D(owner.TAG, "ERROR data = " + data);
                break;
            case 5:
                LOG.D(owner.TAG, "getEntranceInfo succ data = " + data);
                owner.parseConfigResponse(data, userName, isFreeMode, isNet);
                break;
            default:
                break;
        }
    }
}
