/*
 * Holds an InputMethodManager and a view so a request to show the soft keyboard for that view can
 * be passed around as a Runnable and run later with flags 0.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowSoftInputRunnable implements Runnable {
    private InputMethodManager inputMethodManager;
    private View targetView;

    ShowSoftInputRunnable(InputMethodManager imm, View v) {
        inputMethodManager = imm;
        targetView = v;
    }

    @Override
    public final void run() {
        inputMethodManager.showSoftInput(targetView, 0);
    }
}
