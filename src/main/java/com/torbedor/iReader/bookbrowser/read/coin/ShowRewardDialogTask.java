/*
 * Runs on the UI thread to show the reward dialog from a parsed reply and then clear
 * rewardRunning.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

class ShowRewardDialogTask implements Runnable {
    final RewardHttpListener listener;
    final ChapterRewardManager.RequestRewardBean body;

    ShowRewardDialogTask(RewardHttpListener listener, ChapterRewardManager.RequestRewardBean body) {
        this.listener = listener;
        this.body = body;
    }

    @Override
    public void run() {
        // These zero defaults are used when next_gift_info or its gift is missing, and they make
        // the dialog hide its next-step line.
        int nextChapterGap = 0;
        int nextGiftAmount = 0;
        if (body.next_gift_info != null) {
            nextChapterGap = body.next_gift_info.next_chapter_gap;
            if (body.next_gift_info.gift_info != null) {
                nextGiftAmount = body.next_gift_info.gift_info.amount;
            }
        }
        // user_gift_info and its gift_info are non-null here because RewardHttpListener posts this
        // task only after checking both.
        listener.manager.showChapterReadRewardDialog(listener.pageName, listener.pageKey, listener.bean, body.user_gift_info.chapter_gap, body.user_gift_info.gift_info.amount, nextChapterGap, nextGiftAmount);
        // Cleared only after the dialog is shown, so isChapterReadRewardDialogShowing stays true
        // between the reply and the dialog appearing.
        listener.manager.rewardRunning = false;
    }
}
