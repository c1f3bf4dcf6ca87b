/*
 * Owns the reader's float message view and its analytics. createMessageView builds one view
 * lazily, RaldeRoLayoutNew when AppUtils.isVersionAbove7380000 is true and RaldeRoLayout
 * otherwise, and every later call branches on the same check to touch only that view. showMessage
 * copies text, colors, url and book and ad ids from the host's bundle into fields that the click
 * listeners and report methods read later. The host Callback arrives only through transact and is
 * used by hideMessage and both click listeners. showMessage does nothing until createMessageView
 * has run, and without a prior transact call no data goes back to the host.
 */
package com.torbedor.iReader.module.driver.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

class RaldeRoHelper {
    /**
     * Set by transact and read by hideMessage and both click listeners; null until the host sends
     * a transact without a command.
     */
    Callback callback;
    /**
     * Last url from showMessage; clicks send nothing back while it is empty.
     */
    String url;
    RaldeRoLayout layout;
    RaldeRoLayoutNew newLayout;

    /**
     * Written by the binder's "paran_is_hide_view" command; while true, ReadAwardCallback skips
     * coin animations.
     */
    public boolean hideFlag = false;
    /**
     * The section fields and adItemName are set only on the legacy path; adItemId is set on both
     * paths.
     */
    private String adSectionId;
    private String adSectionName;
    private String adItemId;
    private String adItemName;

    /**
     * Stored at creation and passed only to the legacy layout's showMessageView.
     */
    private Handler handler;

    View createMessageView(Context cxt, Handler h) {
        handler = h;

        // While the check gives the same answer, only one of the two layouts is created per
        // helper; the view starts GONE and is reused, so repeated calls return the same instance.
        if (AppUtils.isVersionAbove7380000()) {
            if (newLayout == null) {
                newLayout = new RaldeRoLayoutNew(cxt);
                newLayout.setVisibility(View.GONE);
                newLayout.setId(R.id.id_float_message_view);
                newLayout.setOnMessageClickListener(new NewLayoutClickListener(this));
            }
            return newLayout;
        } else {
            if (layout == null) {
                layout = new RaldeRoLayout(cxt);
                layout.setVisibility(View.GONE);
                layout.setId(R.id.id_float_message_view);
                layout.setOnMessageClickListener(new LegacyLayoutClickListener(this));
            }
            return layout;

        }
    }


    void showMessage(Bundle dt) {
        if (AppUtils.isVersionAbove7380000()) {
            // Messages arriving while the new layout is mid-animation are dropped, not queued; dt
            // must be non-null on both paths.
            if (newLayout != null && !newLayout.inAnimating()) {

                final int color = dt.getInt("textColor");
                bookName = dt.getString("bookName");
                bookId = dt.getString("bookId");
                adItemId = dt.getString("adItemId");

                // Night mode keeps text opaque and the icon at 0.6 alpha; day mode uses 0.8 and
                // 0.1. The legacy path and onThemeChange use the same rule.
                float textAlpha = (PluginRely.getEnableNight()) ? 1f : 0.8f;
                float iconAlpha = (PluginRely.getEnableNight()) ? 0.6f : 0.1f;

                final int textColor = AppUtils.getColorWithAlpha(textAlpha, color);
                final int iconColor = AppUtils.getColorWithAlpha(iconAlpha, color);

                final boolean performAnim = dt.getBoolean("performAnim");
                final boolean isCartoon = dt.getBoolean("isCartoon");
                final String text = dt.getString("text");
                url = dt.getString("url");
                String type = dt.getString("type");
                String action = dt.getString("action");

                // 同一用户同一类型一天内只播放一次svg动画
                final String spKey = PluginRely.getUserName() + "-" + type;
                // A key never stored reads as 0, so the first message of a type can animate.
                // Example: stored time T and now T plus 23 hours, the elapsed time is below
                // 86,400,000 ms and canAnim is false even with performAnim set.
                long date = SPHelperTemp.getInstance().getLong(spKey, 0L);
                boolean canAnim = performAnim && (System.currentTimeMillis() - date >= 24 * 60 * 60 * 1000);

                //只对svg动画曝光。
                if (canAnim) {
                    // Exposure is reported only when the animation will run, so repeated messages
                    // of the same type within the day are not counted again.
                    reportExposeEvent();
                }
                newLayout.showMessageView(text, type, iconColor, textColor, canAnim, isCartoon);

            }
        } else {
            if (layout != null) {
                int show = dt.getInt("isShow");
                boolean isShow = (show == 1) ? true : false;
                String action = dt.getString("action");
                String style = dt.getString("style");
                final String text = dt.getString("text");
                String type = dt.getString("type");
                url = dt.getString("url");
                final int color = dt.getInt("textColor");
                bookName = dt.getString("bookName");
                bookId = dt.getString("bookId");
                adSectionId = dt.getString("adSectionId");
                adSectionName = dt.getString("adSectionName");
                adItemId = dt.getString("adItemId");
                adItemName = dt.getString("adItemName");

                // Sending the same non-empty text again while the view is visible changes nothing:
                // no exposure, no visibility or color update.
                boolean cantShow = layout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(text)
                        && !layout.isShowTextChanged(text);
                if (!cantShow) {
                    // isShow is true only for an int of exactly 1; any other value, including a
                    // missing key read as 0, hides the view but still passes text and colors to
                    // it.
                    if (isShow) {
                        reportExposeEvent();
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    float textAlpha = (PluginRely.getEnableNight()) ? 1f : 0.8f;
                    float iconAlpha = (PluginRely.getEnableNight()) ? 0.6f : 0.1f;

                    int textColor = AppUtils.getColorWithAlpha(textAlpha, color);
                    int iconColor = AppUtils.getColorWithAlpha(iconAlpha, color);
                    layout.showMessageView(text, iconColor, textColor, handler);
                }

            }
        }
    }

    /**
     * Only stores the callback for later replies; the data bundle is not read and the result is
     * always null.
     */
    public Bundle transact(Bundle data, Callback cb) {
        callback = cb;
        return null;
    }


    void hideMessage() {
        // The host is told to clear its data before the view is hidden, even when no layout
        // exists.
        if (callback != null) {
            Bundle data = new Bundle();
            data.putBoolean("clearData", true);
            callback.onReply(data);
        }

        if (AppUtils.isVersionAbove7380000()) {
            if (newLayout != null) {
                newLayout.setVisibility(View.GONE);
                // Detaching from the parent while keeping the field lets createMessageView hand
                // the same view back to be attached again.
                if (newLayout.getParent() != null) {
                    ((ViewGroup) newLayout.getParent()).removeView(newLayout);
                }

            }
        } else {
            if (layout != null) {
                layout.setVisibility(View.GONE);
                if (layout.getParent() != null) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }

            }
        }

    }

    public void onThemeChange() {
        // Colors come from the current render config rather than a host bundle, with the same
        // night and day alpha as showMessage.
        final int color = PluginRely.getRenderConfig().getFontColor();

        float textAlpha = (PluginRely.getEnableNight()) ? 1f : 0.8f;
        float iconAlpha = (PluginRely.getEnableNight()) ?0.6f : 0.1f;

        int mTextColor = AppUtils.getColorWithAlpha(textAlpha, color);
        int mIconColor = AppUtils.getColorWithAlpha(iconAlpha, color);

        if (AppUtils.isVersionAbove7380000()) {
            if (newLayout != null) {
                newLayout.performOnThemeChange(mIconColor, mTextColor);
            }
        } else {
            if (layout != null) {
                layout.performOnThemeChange(mIconColor, mTextColor);
            }
        }
    }

    /**
     * Set by showMessage and read by both report methods.
     */
    private String bookId;
    private String bookName;

    /**
     * 构建提示icon曝光事件
     **/
    private void reportExposeEvent() {
        EventMapData data = new EventMapData();

        // The new layout reports one reading_res_button block; the legacy layout reports an ad
        // block that nests the ad section as its res entry.
        if (AppUtils.isVersionAbove7380000()) {
            data.page_type = "reading";
            data.page_key = bookId;
            data.page_name = bookName;
            data.cli_res_type = "expose";
            ArrayList<EventMapData.Block> blockList = new ArrayList<>();
            EventMapData.Block block = new EventMapData.Block();
            block.type = "reading_res_button";
            block.id = adItemId;
            blockList.add(block);
            data.blocks = blockList;
        } else {
            data.page_type = "reading";
            data.page_name = bookName;
            data.page_key = bookId;
            data.cli_res_type = "expose";
            ArrayList<EventMapData.Block> blocks = new ArrayList<>();

            EventMapData.Block block = new EventMapData.Block();
            block.id = adItemId;
            block.name = adItemName;
            block.type = "ad";
            block.pos = "";

            ArrayList<EventMapData.Block> resList = new ArrayList<>();

            EventMapData.Block resItem = new EventMapData.Block();
            resItem.id = adSectionId;
            resItem.name = adSectionName;
            resItem.type = "ad";
            resItem.pos = "";
            resList.add(resItem);
            block.res = resList;
            blocks.add(block);
            data.blocks = blocks;

        }
        EventReporter.showEvent(data);
    }

    /**
     * 构建提示icon点击事件
     **/

    void reportClickEvent() {
        EventMapData data = new EventMapData();
        // Click events carry the same ids as flat cli_res and block fields instead of nested
        // blocks.
        if (AppUtils.isVersionAbove7380000()) {
            data.page_type = "reading";
            data.page_key = bookId;
            data.page_name = bookName;
            data.cli_res_type = "reading_res_button";
            data.cli_res_id = adItemId;
        } else {
            data.page_type = "reading";
            data.page_name = bookName;
            data.page_key = bookId;
            data.cli_res_type = "ad";
            data.cli_res_id = adSectionId;
            data.cli_res_name = adSectionName;
            data.cli_res_pos = "";
            data.block_type = "ad";
            data.block_id = adItemId;
            data.block_name = adItemName;
            data.block_pos = "";
        }
        EventReporter.clickEvent(data);
    }

}
