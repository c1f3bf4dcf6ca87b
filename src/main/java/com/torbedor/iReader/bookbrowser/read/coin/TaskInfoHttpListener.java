/*
 * Receives the task-list HTTP result for ReadTimeManager and keeps the task id of the request it
 * belongs to. Type 0 only logs, type 5 posts the data to the manager's handler for parsing, and
 * other types are ignored.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class TaskInfoHttpListener implements PluginRely.IPluginHttpListener {
    final ReadTimeManager manager;
    final int taskId;

    TaskInfoHttpListener(ReadTimeManager readTimeManager, int taskId) {
        this.manager = readTimeManager;
        this.taskId = taskId;
    }

    @Override
    public <T> void onHttpEvent(int type, Object obj, Object... args) {
        switch (type) {
            case 0:
                LOG.D(this.manager.logTag, "getReadTaskInfo error data = " + obj);
                // A failed request leaves taskList as it was and leaves lastRequestTime set.
                return;
            case 5:
                LOG.D(this.manager.logTag, "getReadTaskInfo succ data = " + obj);
                if (null != this.manager.handler) {
                    // Parsing is posted through the manager's handler rather than done on the
                    // callback thread.
                    this.manager.handler.post(new ResponseRunnable(this, obj));
                    return;
                }
                // Without a handler, the success data is dropped.
                return;
            default:
                return;
        }
    }
}
