/*
 * Posted 15 seconds after an enabled shake starts; if the view is still visible in mode 1, it
 * starts the mode 2 hide and clears hideRunnable.
 */
package com.torbedor.iReader.module.driver.animation;

import android.view.View;

final class HideRunnable implements Runnable {

    private ShakeScatterView view;

    HideRunnable(ShakeScatterView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view != null && view.getContext() != null && view.getVisibility() == View.VISIBLE) {
            if (view.mode == 1 && view.enabled) {
                view.enabled = true;
                view.mode = 2;
                view.startAnimation();
                view.hideRunnable = null;
            }
        }

    }
}
