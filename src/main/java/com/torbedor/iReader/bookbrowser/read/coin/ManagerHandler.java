/*
 * Binds a Handler to a caller-supplied Looper and keeps the owning ReadTimeManager. Messages go
 * straight to the base Handler, so only posted runnables do work.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

class ManagerHandler extends Handler {
    final ReadTimeManager manager;

    ManagerHandler(ReadTimeManager readTimeManager, Looper looper) {
        super(looper);
        this.manager = readTimeManager;
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        super.handleMessage(message);
    }
}
