/*
 * Tracks how many distinct chapters a user reads each day in free mode, and asks the server for a
 * coin reward when that count hits one of the configured reward chapters. setChapterRead works out
 * the count and, when a report is due, passes requestReward a task that updates the stored
 * progress. RewardHttpListener then parses the reply and posts ShowRewardDialogTask, which calls
 * showChapterReadRewardDialog. The reward config and the day, count and chapter-record progress
 * are kept in SPHelperTemp, and the rewardRunning flag is shared by these classes to mark a
 * request or dialog in progress.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ChapterRewardConfigBean;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ReadAwardReportBean;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.MainProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChapterRewardManager {

    /**
     * Held weakly so the static field does not keep a dismissed dialog or its activity alive; it
     * is only read to tell whether the dialog is still showing.
     */
    private static WeakReference<ZYDialog> dialogRef;
    /**
     * In-memory cache of the config persisted under read_chapter_reward_key; it may be null until
     * loaded or when no config was ever stored.
     */
    private ChapterRewardConfigBean rewardConfig;
    /**
     * Set true when a reward request starts; cleared by RewardHttpListener on failure, by
     * ShowRewardDialogTask after the dialog is shown, or in requestReward if posting throws.
     */
    boolean rewardRunning;

    private ChapterRewardManager() {
    }

    public static ChapterRewardManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates the single instance on the first call to getInstance, and
     * class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static ChapterRewardManager INSTANCE = new ChapterRewardManager();
    }

    /**
     * Drops the config from memory and storage along with the stored day, count and chapter
     * records, so the next setChapterRead takes the new-day branch.
     */
    public void clear() {
        setChapterRewardConfigBean(null);
        SPHelperTemp.getInstance().remove("read_chapter_reward_day_key");
        SPHelperTemp.getInstance().remove("read_chapter_reward_num_key");
        SPHelperTemp.getInstance().remove("read_chapter_reward_chapter_key");
    }

    /**
     * Keeps the cache and the persisted JSON in step: a null argument removes the stored copy
     * instead of writing one.
     */
    public void setChapterRewardConfigBean(ChapterRewardConfigBean chapterRewardConfigBean) {
        this.rewardConfig = chapterRewardConfigBean;
        if (rewardConfig != null) {
            String jsonStr = JSON.toJSONString(chapterRewardConfigBean);
            SPHelperTemp.getInstance().setString("read_chapter_reward_key", jsonStr);
        } else {
            SPHelperTemp.getInstance().remove("read_chapter_reward_key");
        }
    }

    /**
     * Loads from the persisted JSON only while the cache is null; an empty or absent entry leaves
     * it null, so callers must handle a null result.
     */
    public ChapterRewardConfigBean getChapterRewardConfigBean() {
        if (rewardConfig == null) {
            String rewardConfigJson = SPHelperTemp.getInstance().getString("read_chapter_reward_key", "");
            if (!TextUtils.isEmpty(rewardConfigJson)) {
                rewardConfig = JSON.parseObject(rewardConfigJson, ChapterRewardConfigBean.class);
            }
        }
        return rewardConfig;
    }

    /**
     * Returns true when no config exists. Otherwise it compares ints from AppUtils.getIntValue: a
     * stop value at or below 20201103 counts as no limit, else the current value must be below the
     * stop value. For example, stop 20201110 with now 20201109 gives true, and now 20201110 gives
     * false.
     */
    public boolean isInRewardTime() {
        boolean inRewardMonth = true;
        // Called for its side effect of filling rewardConfig from storage.
        getChapterRewardConfigBean();
        if (rewardConfig != null) {
            String format = AppUtils.getFormatDate(DATE.getFixedTimeStamp());
            int nowIntDate = AppUtils.getIntValue(format);
            int stopIntDate = AppUtils.getIntValue(rewardConfig.goldCoinStopTime);
            inRewardMonth = stopIntDate <= 20201103 || stopIntDate > nowIntDate;
        }
        return inRewardMonth;
    }

    public boolean isChapterReadRewardDialogShowing() {
        // True while a request is in flight as well as while the dialog is showing.
        return rewardRunning || dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing();
    }

    /**
     * Counts each distinct chapter once per day and only when the network type is not -1 and the
     * app is in free mode. With no config or an empty rewardChapters, the same-day branch records
     * nothing and the new-day branch does nothing, so the day key is never written.
     */
    public void setChapterRead(String todayDateStr, int currChapterIndex, String currChapterName, String pageKey) {
        if (PluginRely.getNetType() == -1) {
            LOG.I("ChapterRewardManager", "setChapterRead no login or net invalid");
            return;
        }
        if (!AppUtils.isFreeMode()) {
            LOG.I("ChapterRewardManager", "setChapterRead not free mode");
            return;
        }
        getChapterRewardConfigBean();
        // It is the same day when the stored day string equals todayDateStr; a first run or a
        // cleared store falls through to the new-day branch.
        if (TextUtils.equals(SPHelperTemp.getInstance().getString("read_chapter_reward_day_key", ""), todayDateStr)) {
            LOG.I("ChapterRewardManager", "setChapterRead同一天");
            // Records are joined as "a@1, b@2". Membership is tested on whole records.
            String chapterRecordItem = currChapterName + "@" + currChapterIndex;
            String chapterRecordStr = SPHelperTemp.getInstance().getString("read_chapter_reward_chapter_key", "");
            if (chapterRecordStr != null && (", " + chapterRecordStr + ", ").contains(", " + chapterRecordItem + ", ")) {
                LOG.I("ChapterRewardManager", "setChapterRead该章已经阅读过");
            } else {
                // This is the count of distinct chapters already read today; a negative stored
                // value is treated as zero before incrementing. Example: with rewardChapters [3,
                // 5], a stored count of 2 and an unseen chapter give 3, which is in the list, so a
                // report is sent and ChapterSaveTask stores 3. The next unseen chapter gives 4,
                // which is only recorded locally.
                int currentIndex = SPHelperTemp.getInstance().getInt("read_chapter_reward_num_key", 0);
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                currentIndex++;
                if (rewardConfig != null && rewardConfig.rewardChapters != null && rewardConfig.rewardChapters.size() > 0) {
                    if (rewardConfig.rewardChapters.contains(currentIndex)) {
                        LOG.I("ChapterRewardManager", "setChapterRead 这一章应该去上报: " + currentIndex);
                        // Built from the records read above; it appends this chapter and stores
                        // the new count once requestReward has posted.
                        ChapterSaveTask saveTask = new ChapterSaveTask(this, chapterRecordStr, chapterRecordItem, currentIndex);
                        requestReward(rewardConfig, currentIndex, saveTask, currChapterName, pageKey);
                    } else {
                        LOG.I("ChapterRewardManager", "setChapterRead " + currentIndex + " 这一章不应该去上报，直接本地记录");
                        SPHelperTemp.getInstance().setString("read_chapter_reward_chapter_key", chapterRecordStr + ", " + chapterRecordItem);
                        SPHelperTemp.getInstance().setInt("read_chapter_reward_num_key", currentIndex);
                    }
                }
            }
        } else {
            LOG.I("ChapterRewardManager", "setChapterRead不是同一天");
            if (rewardConfig != null && rewardConfig.rewardChapters != null && rewardConfig.rewardChapters.size() > 0) {
                // The first chapter of a new day is always sent as count 1, even if 1 is not in
                // rewardChapters; DayResetTask then rewrites the day, count and records.
                int currentIndex = 1;
                DayResetTask resetTask = new DayResetTask(this, todayDateStr, currChapterName, currChapterIndex);
                requestReward(rewardConfig, currentIndex, resetTask, currChapterName, pageKey);
            }
        }
    }

    /**
     * Posts the report as a form body with chapter_gap carrying currentIndex, and the reply goes
     * to RewardHttpListener. saveTask runs right after posting, so progress is saved before any
     * reply arrives. If building or posting throws, saveTask is skipped and rewardRunning is
     * cleared, leaving the chapter unrecorded so a later call can try again.
     */
    public void requestReward(ChapterRewardConfigBean rewardConfig, final int currentIndex, Runnable saveTask, String currChapterName, String pageKey) {
        rewardRunning = true;
        LOG.I("setChapterRead", "开始上报: " + currentIndex + "， " + rewardConfig.toString());
        Map<String, String> map = new HashMap<>();
        map.put("user_name", Account.getInstance().getUserName());
        map.put("act_id", rewardConfig.actId);
        map.put("chapter_gap", String.valueOf(currentIndex));
        map.put("app_id", PluginRely.getAppId());
        map.put("pluginVersion", String.valueOf(24));
        AppUtils.addSignParam(map);
        PluginRely.IPluginHttpListener listener = new RewardHttpListener(this, currChapterName, pageKey, rewardConfig);
        String url = URL.appendURLParam(URL.URL_CHAPTER_AWARD_REQUEST);
        LOG.D("ChapterRewardManager", "request url = " + url);
        try {
            String queryStr = AppUtils.getUrledParamStr(map);
            PluginRely.postUrlString(false, url, listener, null, queryStr, "");
            //这里不管网络请求成功不成功，都把这一章设置为已经阅读过
            saveTask.run();
        } catch (Exception e) {
            e.printStackTrace();
            rewardRunning = false;
        }
    }

    /**
     * Builds and shows the reward dialog on the current activity and does nothing when there is
     * none. It is built with setCancelable(false), so the close button and the video entry are the
     * ways this code dismisses it. The next-step text is made invisible, keeping its space, when
     * either next value is zero or negative, as happens when the reply has no next_gift_info.
     */
    public void showChapterReadRewardDialog(String currChapterName, String pageKey, final ChapterRewardConfigBean rewardConfig,
                                            int currReadTotalChapters, int currGolds, int nextStepChapter, int nextStepGolds) {
        Activity mContext = PluginRely.getCurrActivity();
        if (mContext != null) {
            View reward_view = View.inflate(mContext, R.layout.dialog_chapter_read_reward, null);
            DeviceInfor.DisplayWidth();
            ZYDialog zyDialog = ZYDialog.newDialog(mContext)
                    .setTheme(R.style.search_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setGravity(Gravity.CENTER)
                    .setTransparent(false)
                    .setCancelable(false)
                    .setRootView(reward_view)
                    .create();
            // Stored before show so isChapterReadRewardDialogShowing can see it; each call
            // replaces the previous reference.
            dialogRef = new WeakReference<>(zyDialog);
            MainProxy mainProxy = (MainProxy) ProxyFactory.createProxy(MainProxy.class);
            if (mainProxy != null) {
                boolean enableNight = mainProxy.enableNight();
                // The night overlay is shown only when night mode is on; if the proxy is missing,
                // the overlay keeps its layout visibility.
                reward_view.findViewById(R.id.v_night).setVisibility(enableNight ? View.VISIBLE : View.GONE);
            }
            TextView giftsText = (TextView) reward_view.findViewById(R.id.tv_reward);
            giftsText.setText(String.format("恭喜您已完成%s章阅读\n已获得%s金币", currReadTotalChapters, currGolds));
            TextView bottomText = (TextView) reward_view.findViewById(R.id.tv_reward_more);
            if (nextStepChapter <= 0 || nextStepGolds <= 0) {
                bottomText.setVisibility(View.INVISIBLE);
            } else {
                bottomText.setText("再读" + nextStepChapter + "章即可获得" + nextStepGolds + "金币");
            }
            FrameLayout flReWardVideo = (FrameLayout) reward_view.findViewById(R.id.fl_reward_video);
            View ivClose = reward_view.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(new DismissClickListener(this, zyDialog));
            AdProxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            LOG.I("ChapterRewardManager", "reward video");
            // The video entry gets a click handler and an exposure event only when the ad position
            // CHAPTERREWARD_VIDEO is enabled; otherwise it is removed from the layout with GONE.
            if (AdUtil.isShowAd(proxy, "CHAPTERREWARD_VIDEO")) {
                LOG.I("ChapterRewardManager", "reward video config is right");
                flReWardVideo.setOnClickListener(new RewardVideoClickListener(this, zyDialog, proxy, rewardConfig, currReadTotalChapters));
                EventMapData mExposeEventMapData = new EventMapData();
                mExposeEventMapData.page_type = "reading";
                mExposeEventMapData.page_key = pageKey;
                mExposeEventMapData.page_name = currChapterName;
                mExposeEventMapData.cli_res_type = "expose";
                mExposeEventMapData.cli_res_name = "阅读页激励视频入口曝光";
                mExposeEventMapData.station_uid = "19-201-306-401-500-e";
                mExposeEventMapData.block_type = "ad";
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                arrayMap.put("ad_pos", "CHAPTERREWARD_VIDEO");
                arrayMap.put("type", "window");
                mExposeEventMapData.ext = arrayMap;
                EventReporter.showEvent(mExposeEventMapData, true);
            } else {
                LOG.I("ChapterRewardManager", "reward video config is wrong");
                flReWardVideo.setVisibility(View.GONE);
            }
            zyDialog.show();
        }
    }


    @Keep
    static class RequestRewardBean {
        @JSONField(name = "user_gift_info")
        public ReadAwardReportBean user_gift_info;
        @JSONField(name = "next_gift_info")
        public NextRewardBean next_gift_info;

        private RequestRewardBean() {
        }
    }


    /**
     * The next target: how many more chapters to read and the gift for reaching it. Either part
     * may be absent, and ShowRewardDialogTask then uses zero.
     */
    @Keep
    static class NextRewardBean {
        @JSONField(name = "next_chapter_gap")
        public int next_chapter_gap;
        @JSONField(name = "gift_info")
        public GiftInfo gift_info;

        private NextRewardBean() {
        }
    }

    /**
     * Gift amount and id; the dialog shows amount as the number of coins.
     */
    @Keep
    public static class GiftInfo {
        @JSONField(name = "amount")
        public int amount;
        @JSONField(name = "gift_id")
        public int gift_id;
    }


}
