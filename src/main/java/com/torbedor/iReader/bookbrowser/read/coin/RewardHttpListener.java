/*
 * Handles the reply to a reward report and decides whether the reward dialog appears. A protocol 5
 * event with string data is parsed into a QueryResult of RequestRewardBean. Only a successful
 * result that carries a gift posts ShowRewardDialogTask to the UI thread, and that task clears
 * rewardRunning itself. Every other outcome of protocol 5, and every protocol 0 event, clears the
 * flag here.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.bookbrowser.bean.QueryResult;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ChapterRewardConfigBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class RewardHttpListener implements PluginRely.IPluginHttpListener {
    final ChapterRewardManager manager;
    final String pageName;
    final String pageKey;
    final ChapterRewardConfigBean bean;

    RewardHttpListener(ChapterRewardManager manager, String pageName, String pageKey, ChapterRewardConfigBean bean) {
        this.manager = manager;
        this.pageName = pageName;
        this.pageKey = pageKey;
        this.bean = bean;
    }

    @Override
    public <T> void onHttpEvent(int protocol, Object data, Object... obj) {
        // Protocols other than 5 and 0 are ignored and leave rewardRunning unchanged.
        switch (protocol) {
            case 5:
                if (data != null) {
                    if (data instanceof String) {
                        LOG.I("ChapterRewardManager", "onHttpEvent: " + data);
                        QueryResult<ChapterRewardManager.RequestRewardBean> result = null;
                        try {
                            // A parse error is logged and leaves result null, which falls through
                            // to clearing the flag.
                            result = JSON.parseObject((String) data, new RewardTypeReference(this));
                        } catch (Exception e) {
                            LOG.E("chapGift", e.toString());
                        }
                        if (result != null && result.isSuccess()) {
                            ChapterRewardManager.RequestRewardBean rewardBean = result.body;
                            if (rewardBean.user_gift_info != null && rewardBean.user_gift_info.gift_info != null) {
                                PluginRely.runOnUiThread(new ShowRewardDialogTask(this, rewardBean));
                                // Returns so the flag stays set until the dialog has been shown.
                                return;
                            }
                        }
                    }
                }
                manager.rewardRunning = false;
                break;
            case 0:
                LOG.D("ChapterRewardManager", "ERROR data = " + data);
                manager.rewardRunning = false;
                break;
        }
    }
}
