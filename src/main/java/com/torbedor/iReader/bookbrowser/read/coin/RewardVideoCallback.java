/*
 * Receives the ad proxy's reply for the reward video started by RewardVideoClickListener, which it
 * keeps as owner.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

class RewardVideoCallback implements Callback {
    final RewardVideoClickListener owner;

    RewardVideoCallback(RewardVideoClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onReply(Bundle obj, Object... param) {

    }
}
