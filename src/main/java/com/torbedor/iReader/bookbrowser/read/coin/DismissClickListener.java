/*
 * Close-button handler for the reward dialog. It dismisses the dialog unless PluginRely reports a
 * quick repeated click, which is ignored.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class DismissClickListener implements View.OnClickListener {
    final ChapterRewardManager manager;
    final ZYDialog dialog;

    DismissClickListener(ChapterRewardManager manager, ZYDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!PluginRely.inQuickClick()) {
            dialog.dismiss();
        }
    }
}
