/*
 * Adapts ReadAwardManager's callback interface to one coin count-down view: visibility, progress,
 * coin count and animation calls go straight to that view, while uploadReadTime and isPlaying
 * reach the host through its BackCallable. BookBrowserBinder.getCoinCountDownView creates it and
 * hands it to the manager as action 7's params.
 */
package com.torbedor.iReader.module.driver.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.bookbrowser.read.coin.ReadAwardManager;
import com.torbedor.iReader.bookbrowser.ui.widget.AbsReadCoinCountDownView;
import com.torbedor.iReader.module.idriver.BackCallable;

class ReadAwardCallback implements ReadAwardManager.ReadAwardCallback {

	private AbsReadCoinCountDownView countDownView;
	private BackCallable callback;
	private BookBrowserBinder binder;

	ReadAwardCallback(BookBrowserBinder binder,AbsReadCoinCountDownView countDownView, BackCallable callback) {
		super();
		this.binder = binder;
		this.countDownView = countDownView;
		this.callback = callback;
	}

	@Override
	public void showTips(String text) {
		countDownView.showTips(text);
	}


	@Override
	public void uploadReadTime() {
        // Sends the same "command_onopenhalftaskh5" command that OpenHalfTaskListener sends when
        // the task page opens; nothing is sent without a host callback.
        if (callback != null) {
            Bundle data = new Bundle();
            data.putString("transact_command", "command_onopenhalftaskh5");
            callback.onReply(data);
        }
    }

	@Override
	public void showView(int todayGoldCoinCount) {
		countDownView.setVisibility(View.VISIBLE);
		countDownView.setTodayGoldCoinCount(todayGoldCoinCount);
	}

	@Override
	public void hideView() {
		countDownView.setVisibility(View.GONE);
	}

	@Override
	public void startAwardAnim(int amount) {
		// The coin is skipped while the binder's helper has hideFlag set through the
		// "paran_is_hide_view" command.
		if(binder.messageHelper == null || !binder.messageHelper.hideFlag)
		countDownView.addCoin(amount);
	}

	@Override
	public void stopAwardAnim() {
		countDownView.stopAwardAnim();
	}

	@Override
	public void setMaxProgress(int maxProgress) {
		countDownView.setMaxProgress(maxProgress);
	}

	@Override
	public int getMaxProgress() {
		return countDownView.getMaxProgress();
	}

	@Override
	public void setProgress(int progress) {
		countDownView.setProgress(progress);
	}

	@Override
	public int getProgress() {
		return countDownView.getProgress();
	}

	@Override
	public void release() {
		countDownView.release();
	}

	@Override
	public boolean isPlaying() {
		// Asks the host with "command_isplaying" and reads "param_boolean" from the reply; a
		// missing callback, a null reply or a missing key all give false.
		if (callback != null) {

			Bundle data = new Bundle();
			data.putString("transact_command", "command_isplaying");
			Bundle reply = callback.onReply(data);
			if (reply != null) {
				return reply.getBoolean("param_boolean");
			}

		}
		return false;
	}

}
