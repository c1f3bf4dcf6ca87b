package com.torbedor.iReader.bookbrowser.ui.widget;

class ReadCoinCountDownView$1$1 implements Runnable {
    final ReadCoinCountDownView$1 listener;

    ReadCoinCountDownView$1$1(ReadCoinCountDownView$1 clickListener) {
        this.listener = clickListener;
    }

    /**
     * Passed to PluginRely.login as the callback; when run, reports the "logon_sus" click event.
     */
    public void run() {
        this.listener.this$0.clickEvent("logon_sus");
    }
}
