/*
 * Reloads the book view's data when run; ChangeBookListener schedules it 500 ms after asking for
 * new book info.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

class ChangeBookRunnable implements Runnable {
    final ChangeBookListener listener;

    ChangeBookRunnable(ChangeBookListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.bookView.updateViewData();
    }
}
