/*
 * Parcelable creator for ReadAwardConfigBean. Each unparcel goes through the bean's Parcel
 * constructor, and newArray returns a typed array of the given size.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ReadAwardConfigCreator implements Parcelable.Creator<ReadAwardConfigBean> {
    @Override
    public ReadAwardConfigBean createFromParcel(Parcel source) {
        return new ReadAwardConfigBean(source);
    }

    @Override
    public ReadAwardConfigBean[] newArray(int size) {
        return new ReadAwardConfigBean[size];
    }
}
