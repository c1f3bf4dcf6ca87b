/*
 * Handles clicks on the text message layout. A built layout that is GONE ignores clicks, and so
 * does a click that follows another too closely. Otherwise the presenter's callback gets the click
 * URL with parameters appended, when both are present, and a click event is logged from the
 * presenter's book and ad fields.
 */
package com.torbedor.iReader.module.driver.animation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventHelper;
import com.torbedor.iReader.plugin.PluginRely;

final class TextClickHandler implements TextMessageLayout.OnMessageClickListener {

    private RaldeRoPresenter presenter;

    TextClickHandler(RaldeRoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        // A null layout does not stop the click; only a built layout that is GONE does.
        if (presenter.textLayout != null && presenter.textLayout.getVisibility() == View.GONE) return;
        if (PluginRely.inQuickClick()) return;
        // Without a callback or URL, no reply is sent, but the event is still logged.
        if (presenter.callback != null && !TextUtils.isEmpty(presenter.clickUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("feeUrl", PluginRely.appendURLParam(presenter.clickUrl));
            presenter.callback.onReply(bundle);
        }
        EventMapData eventMapData = new EventMapData();
        // This chooses the same event shape as SvgaClickHandler, with the ad section and item
        // fields filled in only in the text form.
        if (AppUtils.isVersionAbove7380000()) {
            eventMapData.page_type = "reading";
            eventMapData.page_key = presenter.bookId;
            eventMapData.page_name = presenter.bookName;
            eventMapData.cli_res_type = "reading_res_button";
            eventMapData.cli_res_id = presenter.adItemId;
        } else {
            eventMapData.page_type = "reading";
            eventMapData.page_name = presenter.bookName;
            eventMapData.page_key = presenter.bookId;
            eventMapData.cli_res_type = "ad";
            eventMapData.cli_res_id = presenter.adSectionId;
            eventMapData.cli_res_name = presenter.adSectionName;
            eventMapData.cli_res_pos = "";
            eventMapData.block_type = "ad";
            eventMapData.block_id = presenter.adItemId;
            eventMapData.block_name = presenter.adItemName;
            eventMapData.block_pos = "";
        }
        EventHelper.clickEvent(eventMapData);
    }

}
