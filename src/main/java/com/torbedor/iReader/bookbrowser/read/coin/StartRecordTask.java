/*
 * Sets up a recording session on the UI thread, posted by startRecordTime. It first clears any
 * running session, then returns early when there is no book, no usable config or an ended report,
 * hiding the view in the last two cases. Otherwise it sizes the bar to time_gap, shows the coin
 * total, starts the timer task and arms the idle check before marking recording as started.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.tools.LOG;

import java.util.Timer;

class StartRecordTask implements Runnable {
    final ReadAwardManager owner;

    StartRecordTask(ReadAwardManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Stopping first cancels any old timer and pending messages, so each run starts a fresh
        // session.
        owner.stopRecordTime();
        if (owner.isBookIdEmpty()) {
            LOG.D(owner.TAG, "local book");
            return;
        }
        if (owner.configBean == null || owner.configBean.getCode() == 53002) {
            if (owner.configBean == null) {
                LOG.D(owner.TAG, "config is null ");
            } else {
                LOG.D(owner.TAG, "no activity config");
            }
            if (owner.callback != null) {
                owner.callback.hideView();
            }
            return;
        }
        // No report yet, codes 30004 or 30005, or a user total at or above the activity total all
        // end here. An existing report still shows its coin total and a reset bar before the view
        // hides.
        if (owner.reportBean == null || owner.reportBean.getCode() == 30005 || owner.reportBean.getCode() == 30004
                || owner.reportBean.getAct_total_sec() <= owner.reportBean.getAct_user_total_sec()) {
            if (owner.reportBean == null) {
                LOG.D(owner.TAG, "report data is null");
            } else {
                LOG.D(owner.TAG, "activity end");
                // The larger of the locally credited total and the server's total is shown, since
                // addTodayGift raises the local count between reports.
                if (owner.todayGoldCoinCount > owner.reportBean.todayGoldCoinCount) {
                    owner.showProgressView(owner.todayGoldCoinCount);
                } else {
                    owner.showProgressView(owner.reportBean.todayGoldCoinCount);
                }
                owner.resetProgressByErrCode();
            }
            if (owner.callback != null) {
                owner.callback.hideView();
            }
            return;
        }
        owner.setMaxProgress(owner.reportBean.time_gap);
        if (owner.todayGoldCoinCount > owner.reportBean.todayGoldCoinCount) {
            owner.showProgressView(owner.todayGoldCoinCount);
        } else {
            owner.showProgressView(owner.reportBean.todayGoldCoinCount);
        }
        if (owner.timer == null) {
            owner.timer = new Timer();
        }
        if (owner.timerTask == null) {
            owner.initTimers();
        }
        // Ticks every 100 ms with no initial delay; MSG_BOOK_CHECK is the idle check, sent after 60 s.
        owner.timer.schedule(owner.timerTask, 0, 100);
        if (owner.handler != null) {
            owner.handler.sendEmptyMessageDelayed(ReadAwardManager.MSG_BOOK_CHECK, 1000 * 60);
        }
        owner.setStartRecord(true);
        LOG.D(owner.TAG, "startRecordTime");
    }
}
