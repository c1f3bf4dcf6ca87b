/*
 * Handles clicks on RaldeRoLayoutNew the way the legacy listener handles RaldeRoLayout: a GONE
 * view and clicks for which PluginRely.inQuickClick() is true are ignored; otherwise the helper's
 * url goes to the host callback as "feeUrl" and the click is reported.
 */
package com.torbedor.iReader.module.driver.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * new_layout点击
 **/
class NewLayoutClickListener implements RaldeRoLayoutNew.OnMessageClickListener {

    private RaldeRoHelper helper;

    NewLayoutClickListener(RaldeRoHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {

        // A helper with no new layout does not block the click here.
        if (helper.newLayout != null && helper.newLayout.getVisibility() == View.GONE) {
            return;
        }
        if (!PluginRely.inQuickClick()) {
            if (helper.callback != null && !TextUtils.isEmpty(helper.url)) {
                Bundle data = new Bundle();
                data.putString("feeUrl", PluginRely.appendURLParam(helper.url));
                helper.callback.onReply(data);
            }
            helper.reportClickEvent();
        }

    }
}
