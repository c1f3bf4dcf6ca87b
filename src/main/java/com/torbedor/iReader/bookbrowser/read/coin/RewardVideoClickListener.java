/*
 * Starts a reward video from the chapter reward dialog. On a click that is not a quick repeat, it
 * closes the dialog and asks the ad proxy, through a Bundle, to run the CHAPTERREWARD_VIDEO
 * position. The request is tagged with the config's actId and the chapter count of the gift just
 * earned. It then reports a click event for the same ad position.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ChapterRewardConfigBean;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class RewardVideoClickListener implements View.OnClickListener {
    final ChapterRewardManager manager;
    final ZYDialog dialog;
    final AdProxy adProxy;
    final ChapterRewardConfigBean bean;
    /**
     * Holds currReadTotalChapters, the chapter_gap of the gift just earned, and is sent as
     * reward_video_chapter_gap.
     */
    final int chapterGap;

    RewardVideoClickListener(ChapterRewardManager manager, ZYDialog dialog, AdProxy adProxy, ChapterRewardConfigBean bean, int currReadTotalChapters) {
        this.manager = manager;
        this.dialog = dialog;
        this.adProxy = adProxy;
        this.bean = bean;
        this.chapterGap = currReadTotalChapters;
    }

    @Override
    public void onClick(View v) {
        if (!PluginRely.inQuickClick()) {
            dialog.dismiss();
            // A null proxy skips the video request, but the click event below is still reported.
            if (adProxy != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("reward_video_action", 100);
                bundle.putString("reward_video_position", "CHAPTERREWARD_VIDEO");
                // Requires a non-null config; a null bean would throw here when the entry is
                // clicked.
                bundle.putString("reward_video_task_id", bean.actId);
                bundle.putString("reward_video_chapter_gap", String.valueOf(chapterGap));
                bundle.putBoolean("reward_video_is_read_page", true);
                adProxy.transact(bundle, new RewardVideoCallback(this));
            }
            EventMapData mClickEventMapData = new EventMapData();
            mClickEventMapData.page_type = "reading";
            mClickEventMapData.cli_res_type = "video";
            mClickEventMapData.cli_res_name = "阅读页激励视频入口曝光";
            mClickEventMapData.station_uid = "19-201-306-401-500-e";
            mClickEventMapData.block_type = "ad";
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("ad_pos", "CHAPTERREWARD_VIDEO");
            arrayMap.put("type", "window");
            mClickEventMapData.ext = arrayMap;
            EventReporter.clickEvent(mClickEventMapData, true);
        }
    }
}
