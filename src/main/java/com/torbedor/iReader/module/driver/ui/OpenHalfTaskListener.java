/*
 * Listens for the coin view's task page opening and closing: opening tells the host with
 * "command_onopenhalftaskh5" and then dispatches award action 9, and closing dispatches action 2,
 * both through the binder's manager routing.
 */
package com.torbedor.iReader.module.driver.ui;

import android.os.Bundle;

import com.torbedor.iReader.bookbrowser.ui.widget.AbsReadCoinCountDownView;
import com.torbedor.iReader.module.idriver.BackCallable;

class OpenHalfTaskListener implements AbsReadCoinCountDownView.OnOpenHalfTaskH5Listener {

	private BackCallable callback;
	private BookBrowserBinder binder;

	OpenHalfTaskListener(BookBrowserBinder binder,BackCallable callback) {
		super();
		this.binder = binder;
		this.callback = callback;
	}

	@Override
	public void onOpen() {
		if (callback != null) {
			Bundle data = new Bundle();
			data.putString("transact_command", "command_onopenhalftaskh5");
			callback.onReply(data);
		}
		// Action 9 goes out even when there is no host callback.
		binder.dispatchReadAwardAction(9, null);
	}

	@Override
	public void onClose() {
		binder.dispatchReadAwardAction(2, null);
	}

}
