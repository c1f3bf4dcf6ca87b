/*
 * Parcelable creator for ReadAwardReportBean. It hands reading to the bean's Parcel constructor
 * and returns typed arrays of the requested size.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ReadAwardReportCreator implements Parcelable.Creator<ReadAwardReportBean> {
    @Override
    public ReadAwardReportBean createFromParcel(Parcel source) {
        return new ReadAwardReportBean(source);
    }

    @Override
    public ReadAwardReportBean[] newArray(int size) {
        return new ReadAwardReportBean[size];
    }
}
