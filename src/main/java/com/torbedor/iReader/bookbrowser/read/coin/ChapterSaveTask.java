/*
 * Saves same-day progress after a reward report is posted: it appends the new chapter record to
 * the comma-separated list and stores the count that was reported. requestReward runs it
 * synchronously, so its writes land before the server replies.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.DB.SPHelperTemp;

class ChapterSaveTask implements Runnable {
    final ChapterRewardManager manager;
    final String chapterRecords;
    final String newRecord;
    final int chapterNum;

    ChapterSaveTask(ChapterRewardManager manager, String chapterRecords, String newRecord, int chapterNum) {
        this.manager = manager;
        this.chapterRecords = chapterRecords;
        this.newRecord = newRecord;
        this.chapterNum = chapterNum;
    }

    @Override
    public void run() {
        SPHelperTemp.getInstance().setString("read_chapter_reward_chapter_key", chapterRecords + ", " + newRecord);
        SPHelperTemp.getInstance().setInt("read_chapter_reward_num_key", chapterNum);
    }
}
