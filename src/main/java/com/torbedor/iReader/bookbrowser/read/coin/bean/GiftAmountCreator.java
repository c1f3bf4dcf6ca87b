/*
 * Parcelable creator for ReadAwardReportBean.GiftAmount. It rebuilds one instance through that
 * class's Parcel constructor and allocates typed arrays of the requested size.
 */
package com.torbedor.iReader.bookbrowser.read.coin.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class GiftAmountCreator implements Parcelable.Creator<ReadAwardReportBean.GiftAmount> {
    @Override
    public ReadAwardReportBean.GiftAmount createFromParcel(Parcel source) {
        return new ReadAwardReportBean.GiftAmount(source);
    }

    @Override
    public ReadAwardReportBean.GiftAmount[] newArray(int size) {
        return new ReadAwardReportBean.GiftAmount[size];
    }
}
