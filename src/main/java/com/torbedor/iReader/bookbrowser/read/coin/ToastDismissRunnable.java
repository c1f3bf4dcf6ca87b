/*
 * Posted three seconds after a reward toast appears. It cancels the toast, then passes the
 * follow-up tip, which may be empty, to the award callback if one is still attached.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.widget.Toast;

class ToastDismissRunnable implements Runnable {
    final Toast toast;
    final ReadTimeManager manager;
    final String tips;

    ToastDismissRunnable(ReadTimeManager readTimeManager, Toast toast, String tips) {
        this.manager = readTimeManager;
        this.toast = toast;
        this.tips = tips;
    }

    @Override
    public void run() {
        this.toast.cancel();
        if (null != this.manager.awardCallBack) {
            this.manager.awardCallBack.showTips(this.tips);
        }
    }
}
