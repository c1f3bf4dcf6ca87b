/*
 * Reacts to a broadcast by checking the network type. When a network is present, it either asks
 * ReadAwardManager to report reading time or starts its time recording.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.plugin.PluginRely;

// 网络状态改变广播接收器
class NetChangeReceiver extends BroadcastReceiver {
    final ReadAwardManager manager;

    NetChangeReceiver(ReadAwardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断是否联网
        int netType = PluginRely.getNetType();
        // A value of -1 counts as offline, so nothing runs without a connection.
        if (-1 != netType) {
            if (null != this.manager.callback && null != this.manager.handler) {
                this.manager.reportReadAward();  // 网络状态发生变化 阅读时长上报
            }
            else if (null == this.manager.handler) {
                this.manager.startRecordTime();
            }
        }
    }
}
