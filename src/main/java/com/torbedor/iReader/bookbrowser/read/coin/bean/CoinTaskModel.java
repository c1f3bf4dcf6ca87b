/*
 * Holds the reading-coin task data bound from JSON through fastjson field names, with three
 * optional task slots. Each task carries a status, a target list and a gift list. The Task helpers
 * answer three questions from those fields: whether the task is active, whether it is done, and
 * how many coins it gives. Load is a separate set of flags that builds a comma-separated list of
 * the task keys to ask for, and needLoad reports whether any key is set at all.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.bookbrowser.util.o;

import java.io.Serializable;
import java.util.List;

/**
 * 阅读金币任务
 */
public final class CoinTaskModel implements Serializable {
    ///////////////////////////////////////////////////////////////////////////
    // User Properties
    ///////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 1L;

    /**
     * Each slot stays null when its key is missing from the JSON, and the keys are the same
     * strings that Load.getParams appends.
     */
    @JSONField(name = "mixNewUser")
    @Nullable
    public Task mixNewUser;

    @JSONField(name = "bookStoreEveryday")
    @Nullable
    public Task bookStoreEveryday;

    @JSONField(name = "firstReadEveryday")
    @Nullable
    public Task firstReadEveryday;

    ///////////////////////////////////////////////////////////////////////////
    // InnerClass
    ///////////////////////////////////////////////////////////////////////////
    public static final class Task implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 服务端给定的任务 id
         */
        @JSONField(name = "id")
        @Nullable
        public String id;
        /**
         * 子标题
         */
        @JSONField(name = "subTitle")
        @Nullable
        public String subTitle;

        /**
         * A null status makes finishOrReward return false.
         */
        @JSONField(name = "status")
        @Nullable
        public Status status;

        /**
         * 目标集合
         * <p/>
         * active needs targetList And giftList;
         */
        @JSONField(name = "targetList")
        @Nullable
        public List<Target> targetList;
        /**
         * 奖励集合
         */
        @JSONField(name = "giftList")
        @Nullable
        public List<Gift> giftList;

        /**
         * Both lists must pass o.isNotEmpty, so a task with targets but no gifts, or gifts but no
         * targets, is not active.
         */
        public boolean isActive() {
            return o.isNotEmpty(targetList) && o.isNotEmpty(giftList);
        }

        /**
         * 完成或者领取本次任务  finish 完成 isFinished, reward 领取 isRewarded
         *
         * @return true 已完成或已领取
         */
        public boolean finishOrReward() {
            // Either flag alone counts, so a task that is finished but not yet rewarded already
            // returns true.
            return status != null && (status.isFinished || status.isRewarded);
        }

        /**
         * 奖励数量, 取列表第一项 gift.value.amount
         *
         * @return gift.value.amount, null 没有金币奖励
         */
        @Nullable
        public String getGiftAmount() {
            // Only the first gift is read and later entries are ignored, while null comes back
            // when the list fails the check or the first gift has no value.
            if (o.isNotEmpty(giftList)) {
                Gift gift = giftList.get(0);
                if (gift.value != null) {
                    return gift.value.amount;
                }
            }
            return null;
        }
    }

    /**
     * Because quota is a primitive long, it stays 0 when the JSON has no quota key.
     */
    public static final class Target implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 需要完成的子任务 id
         */
        @JSONField(name = "typeId")
        @Nullable
        public String typeId;

        /**
         * 子任务完成要求
         */
        @JSONField(name = "quota")
        public long quota;

        /**
         * 业务类型的具体参数
         */
        @JSONField(name = "value")
        @Nullable
        public Value value;
    }

    public static final class Gift implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 奖励的具体参数
         */
        @JSONField(name = "value")
        @Nullable
        public Value value;
    }

    /**
     * The same shape serves as both Target.value and Gift.value, and the JSON key "type" is bound
     * to subTypeId.
     */
    public static final class Value implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 子任务类型 id
         */
        @JSONField(name = "type")
        @Nullable
        public String subTypeId;

        /**
         * 页面跳转所需参数
         */
        @JSONField(name = "pageType")
        @Nullable
        public String pageType;

        /**
         * 本次任务完成预计赠送金币数量
         */
        @JSONField(name = "amount")
        @Nullable
        public String amount;
    }

    /**
     * Both flags are primitives and stay false when absent, which finishOrReward reads as neither
     * finished nor rewarded.
     */
    public static final class Status implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 是否已经完成了子任务
         */
        @JSONField(name = "isFinished")
        public boolean isFinished;

        /**
         * 是否已经领取奖励
         */
        @JSONField(name = "isRewarded")
        public boolean isRewarded;
    }

    /**
     * Load Controller
     */
    public final static class Load implements Serializable {
        /**
         * These flags carry no JSONField names, so the caller sets them before building the
         * request.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 新用户任务
         */
        public boolean mixNewUser;

        /**
         * 每天第一次进入书城
         */
        public boolean bookStoreEveryday;

        /**
         * 每天第一次读书
         */
        public boolean firstReadEveryday;

        /**
         * With mixNewUser and firstReadEveryday set, the builder holds
         * "mixNewUser,firstReadEveryday," and the trim leaves "mixNewUser,firstReadEveryday". With
         * no flags set it returns "", and the length check keeps deleteCharAt from running at
         * index -1.
         */
        public String getParams() {
            StringBuilder builder = new StringBuilder();
            if (mixNewUser) builder.append("mixNewUser").append(",");
            if (bookStoreEveryday) builder.append("bookStoreEveryday").append(",");
            if (firstReadEveryday) builder.append("firstReadEveryday").append(",");
            // 有数据, 删除最后一个逗号
            if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }

        /**
         * This is true exactly when getParams returns a non-empty string, so checking it first
         * avoids sending an empty key list.
         */
        public boolean needLoad() {
            return mixNewUser || bookStoreEveryday || firstReadEveryday;
        }

    }
}
