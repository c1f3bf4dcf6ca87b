/*
 * Parcelable creator that ReadTimeTaskBean uses as its CREATOR. It rebuilds a bean through the
 * Parcel constructor and allocates arrays of the requested size.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ReadTimeTaskCreator implements Parcelable.Creator<ReadTimeTaskBean> {
    @Override
    public ReadTimeTaskBean createFromParcel(Parcel source) {
        return new ReadTimeTaskBean(source);
    }

    @Override
    public ReadTimeTaskBean[] newArray(int size) {
        return new ReadTimeTaskBean[size];
    }
}
