/*
 * Drives ReadAwardManager's recording loop on the handler's looper through three messages.
 * MSG_PROGRESS advances the bar, and when the bar is full it counts one bar and asks checkReport
 * whether to report. MSG_BOOK_CHECK stops recording unless the callback says it is playing.
 * MSG_REPORT_COMPLETE stops recording, hides the view and shows a full bar.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.torbedor.iReader.plugin.PluginRely;

class ProgressHandler extends Handler {
    final ReadAwardManager owner;

    ProgressHandler(ReadAwardManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (msg.what == ReadAwardManager.MSG_PROGRESS) {
            if (PluginRely.getNetType() == -1) {
                owner.stopRecordTime();
            } else if (owner.isReportComplete()) {
                owner.setProgress(0);
            } else if (owner.getProgress() == owner.getMaxProgress() && owner.getMaxProgress() > 0) {
                owner.setProgress(0);
                owner.reportIndex++;
                owner.checkReport(0);
            } else {
                owner.setProgress(owner.getProgress() + 1);
            }
        } else if (msg.what == ReadAwardManager.MSG_BOOK_CHECK) {
            if (owner.callback != null && owner.callback.isPlaying()) {
                return;
            }
            owner.stopRecordTime();
        } else if (msg.what == ReadAwardManager.MSG_REPORT_COMPLETE) {
            owner.stopRecordTime();
            owner.hideView();
            owner.setProgress(owner.getMaxProgress());
        }
    }
}
