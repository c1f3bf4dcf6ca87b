/*
 * Starts a new day's progress after that day's first report is posted. It stores the day string,
 * sets the count to 1 and replaces the chapter records with only this chapter, which drops the
 * previous day's list.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.torbedor.iReader.DB.SPHelperTemp;

class DayResetTask implements Runnable {
    final ChapterRewardManager manager;
    final String dayKey;
    final String chapterName;
    final int chapterIndex;

    DayResetTask(ChapterRewardManager manager, String dayKey, String chapterName, int chapterIndex) {
        this.manager = manager;
        this.dayKey = dayKey;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void run() {
        SPHelperTemp.getInstance().setString("read_chapter_reward_day_key", dayKey);
        SPHelperTemp.getInstance().setInt("read_chapter_reward_num_key", 1);
        SPHelperTemp.getInstance().setString("read_chapter_reward_chapter_key", chapterName + "@" + chapterIndex);
    }
}
