/*
 * On each timer tick, logs and then sends an empty MSG_PROGRESS message to ReadAwardManager's
 * handler; a null handler makes the tick do nothing.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.tools.LOG;

import java.util.TimerTask;

// 定时任务
class ReadTimeTimerTask extends TimerTask {
    final ReadAwardManager manager;

    ReadTimeTimerTask(ReadAwardManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        LOG.D(this.manager.TAG, "execute task");
        if (this.manager.handler != null) {
            this.manager.handler.sendEmptyMessage(ReadAwardManager.MSG_PROGRESS);
        }
    }
}
