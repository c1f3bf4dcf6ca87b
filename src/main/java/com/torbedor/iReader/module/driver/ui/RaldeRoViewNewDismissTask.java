/*
 * A posted Runnable that calls the view's onDismissTimeout only if the view still has a context,
 * is shown, is in state 1 and has its visible flag set.
 */
package com.torbedor.iReader.module.driver.ui;

import android.view.View;

/**
 * 满足条件时触发消失.
 */
class RaldeRoViewNewDismissTask implements Runnable {

    final  RaldeRoViewNew messageView ;

    RaldeRoViewNewDismissTask(RaldeRoViewNew messageView) {
        this.messageView  = messageView;
    }

    @Override
    public void run() {
        if (messageView == null || messageView.getContext() == null //
            || messageView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Skips the dismiss if the view has left state 1 or is no longer marked visible since the
        // task was scheduled.
        if (messageView.state != 1 || !messageView.visible) {
            return;
        }

        messageView.onDismissTimeout();
    }

}
