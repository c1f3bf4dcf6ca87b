/*
 * Runs two seconds after a task's end minute is reached. It clears rewardPending, then refetches
 * the task list with that task's id so a reward toast can follow.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.bookbrowser.read.coin.bean.ReadTimeTaskBean;

class RetryTaskRunnable implements Runnable {
    final ReadTimeManager manager;
    final ReadTimeTaskBean task;

    RetryTaskRunnable(ReadTimeManager readTimeManager, ReadTimeTaskBean task) {
        this.manager = readTimeManager;
        this.task = task;
    }

    @Override
    public void run() {
        this.manager.rewardPending = false;
        this.manager.getReadTaskInfo(this.task.id);
    }
}
