/*
 * Holds one reading task. fastjson fills it from JSON using the JSONField names, and Android
 * passes it between components as a Parcelable. The Parcel constructor must read the five fields
 * in exactly the order writeToParcel writes them, and the boolean is stored as a single byte.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 阅读任务
 */
public class ReadTimeTaskBean implements Parcelable {

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "amount")
    public int amount;

    @JSONField(name = "isReWarded")
    public boolean isReWarded;

    @JSONField(name = "progressFrom")
    public int progressFrom;

    @JSONField(name = "progressTo")
    public int progressTo;

    public ReadTimeTaskBean() {
    }

    protected ReadTimeTaskBean(Parcel in) {
        id = in.readInt();
        amount = in.readInt();
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
        isReWarded = in.readByte() != 0;
        progressFrom = in.readInt();
        progressTo = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(amount);
        dest.writeByte((byte) (isReWarded ? 1 : 0));
        dest.writeInt(progressFrom);
        dest.writeInt(progressTo);
    }
    
    public static final Parcelable.Creator<ReadTimeTaskBean> CREATOR = new ReadTimeTaskCreator();
}
