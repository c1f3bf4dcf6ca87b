// Stand-in for the host app's reading-time statistic: minutes read in the current session and
// today. The host (PluginRely.getReadTimeData) builds one.
package com.torbedor.iReader.read.statistic;

public class ReadTimeBean {

    private final int mCurReadTime;
    private final int mTodayReadTime;

    /**
     * @param curReadTime   minutes read in the current reading session
     * @param todayReadTime minutes read today
     */
    public ReadTimeBean(int curReadTime, int todayReadTime) {
        mCurReadTime = curReadTime;
        mTodayReadTime = todayReadTime;
    }

    public int getCurReadTime() {
        return mCurReadTime;
    }

    public int getTodayReadTime() {
        return mTodayReadTime;
    }

    @Override
    public String toString() {
        return "ReadTimeBean{curReadTime=" + mCurReadTime + ", todayReadTime=" + mTodayReadTime + "}";
    }
}
