/*
 * Receives the report request result from reportData and forwards it to ReadAwardManager. Event 0
 * stops recording, event 5 goes to parseReportResponse, and other events are ignored.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class ReportHttpListener implements PluginRely.IPluginHttpListener {
    final ReadAwardManager owner;
    /**
     * Tells parseReportResponse whether to start recording or only check for completion.
     */
    final boolean is_first_request;

    ReportHttpListener(ReadAwardManager owner, boolean is_first_request) {
        this.owner = owner;
        this.is_first_request = is_first_request;
    }

    @Override
    public <T> void onHttpEvent(int event, Object data, Object... objects) {
        switch (event) {
            case 0:
                LOG.D(owner.TAG, "ERROR data = " + data);
                owner.stopRecordTime();
                break;
            case 5:
                LOG.D(owner.TAG, "reportReadAwardData succ data = " + data);
                owner.parseReportResponse(is_first_request, data);
                break;
            default:
                break;
        }
    }
}
