/*
 * Handles clicks on the legacy float message layout: clicks are ignored while the layout is GONE
 * or PluginRely.inQuickClick() is true; otherwise the helper's url, with parameters appended, goes
 * under "feeUrl" to the host callback and the click is reported.
 */
package com.torbedor.iReader.module.driver.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;

class LegacyLayoutClickListener implements RaldeRoLayout.OnMessageClickListener {

    private RaldeRoHelper helper;

    LegacyLayoutClickListener(RaldeRoHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
        if (helper.layout != null && helper.layout.getVisibility() == View.GONE) {
            return;
        }
        if (!PluginRely.inQuickClick()) {
            // Without a stored callback or url, only the click report is sent.
            if (helper.callback != null && !TextUtils.isEmpty(helper.url)) {
                Bundle data = new Bundle();
                data.putString("feeUrl", PluginRely.appendURLParam(helper.url));
                helper.callback.onReply(data);
            }
            helper.reportClickEvent();
        }

    }
}
