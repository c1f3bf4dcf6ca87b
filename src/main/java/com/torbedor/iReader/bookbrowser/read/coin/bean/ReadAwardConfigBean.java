/*
 * Holds a reading gift configuration. fastjson fills the gift and activity fields, while usr,
 * time, code and isFree are set by the caller to record who requested it, when, with what status
 * and in which free mode. needRequest uses those four fields to decide whether the cached config
 * must be fetched again. The bean is Parcelable, and writeToParcel and the Parcel constructor
 * share one field order.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class ReadAwardConfigBean implements Parcelable {

    /**
     * Android's Parcel machinery looks up this static field to rebuild beans; here it is a
     * ReadAwardConfigCreator.
     */
    public static final Parcelable.Creator<ReadAwardConfigBean> CREATOR = new ReadAwardConfigCreator();


    @JSONField(name = "giftId")
    public String giftId; // 礼包id

    @JSONField(name = "timeUnit")
    public String timeUnit; // 礼包阅读时间单位

    @JSONField(name = "maxTaskTime")
    public String maxTaskTime; // 礼包阅读最大任务时间

    @JSONField(name = "actId")
    public int actId; // 活动id

    @JSONField(name = "description")
    public String description; // 礼包描述


    // 自己赋值
    public String usr; // 用户

    /**
     * A boxed Long so it can be null; writeValue and readValue carry the null through a Parcel.
     */
    public Long time; // 时间


    /**
     * needRequest treats only 0 and NO_ACTIVITY_CONFIG as settled codes.
     */
    public int code; // code 请求状态

    public boolean isFree; // 是否是免费模式

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    public String getMaxTaskTime() {
        return maxTaskTime;
    }

    public void setMaxTaskTime(String maxTaskTime) {
        this.maxTaskTime = maxTaskTime;
    }

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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

    public ReadAwardConfigBean() {}


    public boolean needRequest() {

        // Both log lines evaluate the date, user and mode checks separately from the return
        // expression, for debugging only.
        LOG.D("ReadAwardManager", toString());
        LOG.D("ReadAwardManager", "isSameDay = " + AppUtils.isSameDay(getTime(), System.currentTimeMillis())
                + " ; UserName() = " + Account.getInstance().getUserName()
                + "; isCurrentFreeMode() = " + PluginRely.isCurrentFreeMode());
        // Returns true if any one of these holds: the code is neither 0 nor NO_ACTIVITY_CONFIG,
        // the time is not today, usr is empty, usr differs from the logged-in name, or free mode
        // has changed. For example, a code-0 config saved yesterday by the same user still needs a
        // request. The emptiness check runs first, so usr is non-null when equals is called.
        return (getCode() != REQUEST_SUCC_CODE && getCode() != NO_ACTIVITY_CONFIG) ||
                !AppUtils.isSameDay(getTime(), System.currentTimeMillis()) ||
                TextUtils.isEmpty(getUsr()) ||
                !getUsr().equals(Account.getInstance().getUserName()) ||
                isFree() != PluginRely.isCurrentFreeMode();
    }


    private static final int REQUEST_SUCC_CODE = 0;
    private static final int NO_ACTIVITY_CONFIG = 53002;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field by field; a new
        // field has to be added at the same position in both.
        dest.writeString(this.giftId);
        dest.writeString(this.timeUnit);
        dest.writeString(this.maxTaskTime);
        dest.writeInt(this.actId);
        dest.writeString(this.description);
        dest.writeString(this.usr);
        // writeValue records the value's type, so a null time comes back as null from readValue.
        dest.writeValue(this.time);
        dest.writeInt(this.code);
        // The flag is stored as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * field.
     */
    protected ReadAwardConfigBean(Parcel in) {
        this.giftId = in.readString();
        this.timeUnit = in.readString();
        this.maxTaskTime = in.readString();
        this.actId = in.readInt();
        this.description = in.readString();
        this.usr = in.readString();
        this.time = (Long) in.readValue(Long.class.getClassLoader());
        this.code = in.readInt();
        this.isFree = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "ReadAwardConfigBean{" +
                "giftId='" + giftId + '\'' +
                ", timeUnit='" + timeUnit + '\'' +
                ", maxTaskTime='" + maxTaskTime + '\'' +
                ", actId='" + actId + '\'' +
                ", description='" + description + '\'' +
                ", usr='" + usr + '\'' +
                ", time=" + time +
                ", code=" + code +
                ", isFree=" + isFree +
                '}';
    }
}
