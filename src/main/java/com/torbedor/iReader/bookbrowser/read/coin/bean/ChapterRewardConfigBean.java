/*
 * Holds a chapter reward configuration parsed by fastjson: the rewarded chapter numbers, two
 * reward cutoff times kept as raw strings, and an activity id. Getters and setters expose the
 * public fields unchanged, and Serializable lets the whole bean be stored or passed on.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ChapterRewardConfigBean implements Serializable {

    @JSONField(name = "rewardChapters")
    public List<Integer> rewardChapters;

    @JSONField(name = "goldCoinStopTime")
    public String goldCoinStopTime; //停止奖励的时间

    @JSONField(name = "goldCoinEndTime")
    public String goldCoinEndTime; //停止奖励的时间

    /**
     * A String here, while ReadAwardConfigBean keeps actId as an int.
     */
    @JSONField(name = "actId")
    public String actId; // 活动id

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public List<Integer> getRewardChapters() {
        return rewardChapters;
    }

    public void setRewardChapters(List<Integer> rewardChapters) {
        this.rewardChapters = rewardChapters;
    }

    public String getGoldCoinStopTime() {
        return goldCoinStopTime;
    }

    public void setGoldCoinStopTime(String goldCoinStopTime) {
        this.goldCoinStopTime = goldCoinStopTime;
    }

    public String getGoldCoinEndTime() {
        return goldCoinEndTime;
    }

    public void setGoldCoinEndTime(String goldCoinEndTime) {
        this.goldCoinEndTime = goldCoinEndTime;
    }

    @Override
    public String toString() {
        return "ChapterRewardConfigBean{" +
                ", rewardChapters=" + rewardChapters +
                ", goldCoinStopTime='" + goldCoinStopTime + '\'' +
                ", goldCoinEndTime='" + goldCoinEndTime + '\'' +
                ", actId='" + actId + '\'' +
                '}';
    }
}
