/*
 * Holds a reading award report returned by the server: the user name, per-gift amounts, gap and
 * activity second totals, gift info and today's coin count. It also has usr, time, code and isFree
 * fields that needRequest checks. needRequest decides whether to ask the server again, and isValid
 * checks only whether the data is from today. The bean is Parcelable, with the nested GiftAmount
 * also Parcelable so the amount list can cross a Parcel.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookbrowser.read.coin.ChapterRewardManager;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

public class ReadAwardReportBean implements Parcelable {
    /**
     * Android's Parcel machinery looks up this static field to rebuild beans; here it is a
     * ReadAwardReportCreator.
     */
    public static final Parcelable.Creator<ReadAwardReportBean> CREATOR = new ReadAwardReportCreator();


    @JSONField(name = "user_name")
    public String user_name; // 用户名

    /**
     * Each element wraps one string value, so amounts stay as text rather than numbers.
     */
    @JSONField(name = "gift_amount_list")
    public List<GiftAmount> gift_amount_list;  //每个礼包奖励的阅读金额列表

    @JSONField(name = "time_gap")
    public int time_gap; // 礼包开启时间

    @JSONField(name = "act_id")
    public int act_id; // 活动id


    /**
     * Typed with ChapterRewardManager's nested GiftInfo, so fastjson parses that object into this
     * class.
     */
    @JSONField(name = "gift_info")
    public ChapterRewardManager.GiftInfo gift_info; // 礼包信息

    @JSONField(name = "chapter_gap")
    public int  chapter_gap;

    @JSONField(name = "act_user_total_sec")
    public int  act_user_total_sec;

    @JSONField(name = "act_total_sec")
    public int  act_total_sec;

    /**
     * The JSON key today_gold_coin binds to a Java field with a different name, so renaming the
     * field does not change the wire key.
     */
    @JSONField(name = "today_gold_coin")
    public int  todayGoldCoinCount;

    public String usr;

    public Long time;

    public int code;

    public boolean isFree;

    public String getUsr() {
        return usr;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public List<GiftAmount> getGift_amount_list() {
        return gift_amount_list;
    }

    public void setGift_amount_list(List<GiftAmount> gift_amount_list) {
        this.gift_amount_list = gift_amount_list;
    }

    public int getTime_gap() {
        return time_gap;
    }

    public void setTime_gap(int time_gap) {
        this.time_gap = time_gap;
    }

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public int getAct_total_sec() {
        return act_total_sec;
    }

    public void setAct_total_sec(int act_total_sec) {
        this.act_total_sec = act_total_sec;
    }

    public int getAct_user_total_sec() {
        return act_user_total_sec;
    }

    public void setAct_user_total_sec(int act_user_total_sec) {
        this.act_user_total_sec = act_user_total_sec;
    }

    @Override
    public String toString() {
        return "ReadAwardReportBean{" +
            "user_name='" + user_name + '\'' +
            ", gift_amount_list=" + gift_amount_list +
            ", time_gap='" + time_gap + '\'' +
            ", act_id='" + act_id + '\'' +
            ", usr='" + usr + '\'' +
            ", time=" + time +
            ", code=" + code +
            ", isFree=" + isFree +
            '}';
    }

    public ReadAwardReportBean() {
    }


    /**
     * Wraps one string value per gift. Its CREATOR is what createTypedArrayList uses to rebuild
     * list elements in the outer Parcel constructor.
     */
    public static class GiftAmount implements Parcelable {

        public static final Parcelable.Creator<GiftAmount> CREATOR = new GiftAmountCreator();

        @JSONField(name = "value")
        public String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // value is the only field written, and GiftAmount(Parcel) reads it back in the same
            // position.
            dest.writeString(this.value);
        }

        public GiftAmount() {
        }

        protected GiftAmount(Parcel in) {
            this.value = in.readString();
        }

        @Override
        public String toString() {
            return "GiftAmount{" +
                "value='" + value + '\'' +
                '}';
        }
    }


    public boolean needRequest() {
        // Same rule as ReadAwardConfigBean.needRequest, but the second accepted code is
        // ACTIVITY_END. For example, a code-30004 report saved today by the current user in the
        // same mode is kept, while any code other than 0 or 30004 triggers a new request.
        return (getCode() != REQUEST_SUCC_CODE && getCode() != ACTIVITY_END) ||
                !AppUtils.isSameDay(getTime(), System.currentTimeMillis()) ||
                TextUtils.isEmpty(getUsr()) ||
                !getUsr().equals(Account.getInstance().getUserName()) ||
                isFree() != PluginRely.isCurrentFreeMode();
    }

    public boolean isValid() {
        // Checks only the date, so a report saved for another user or mode still counts as valid
        // today.
        return AppUtils.isSameDay(getTime(), System.currentTimeMillis());
    }

    private static final int REQUEST_SUCC_CODE = 0;
    private static final int ACTIVITY_END = 30004;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the Parcel constructor's read order field by field; a new
        // field has to be added at the same position in both.
        dest.writeString(this.user_name);
        // writeTypedList marks a null list, and createTypedArrayList returns null for that marker.
        dest.writeTypedList(this.gift_amount_list);
        dest.writeInt(this.time_gap);
        dest.writeInt(this.act_id);
        // act_total_sec is written before act_user_total_sec, and the constructor reads them in
        // that order; swapping only one side would silently exchange the two values.
        dest.writeInt(this.act_total_sec);
        dest.writeInt(this.act_user_total_sec);
        dest.writeString(this.usr);
        dest.writeValue(this.time);
        dest.writeInt(this.code);
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
    }

    protected ReadAwardReportBean(Parcel in) {
        this.user_name = in.readString();
        // Each element is rebuilt through GiftAmount.CREATOR.
        this.gift_amount_list = in.createTypedArrayList(GiftAmount.CREATOR);
        this.time_gap = in.readInt();
        this.act_id = in.readInt();
        this.act_total_sec = in.readInt();
        this.act_user_total_sec = in.readInt();
        this.usr = in.readString();
        // readValue restores the type written by writeValue, so a null time stays null.
        this.time = (Long) in.readValue(Long.class.getClassLoader());
        this.code = in.readInt();
        this.isFree = in.readByte() != 0;
    }

}
