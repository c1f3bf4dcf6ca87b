/*
 * Turns bundles from the binder into a floating message on one of two lazily built layouts. It
 * stores the book and ad fields that reportExpose and both click handlers read afterwards.
 * getMessageView must run before showFromBundle, or showing returns early. transact supplies the
 * callback that hideMessage and the click handlers reply through.
 */
package com.torbedor.iReader.module.driver.animation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

/**
 * Owns one floating message view. AppUtils.isVersionAbove7380000 selects SvgaMessageLayout when
 * true and TextMessageLayout otherwise. Every method branches on the same check.
 */
final class RaldeRoPresenter {

    /**
     * Written by showFromBundle. The SVGA branch updates only bookName, bookId and adItemId, so
     * the section and item-name fields keep whatever values an earlier call left.
     */
    String bookName;
    String bookId;
    String adSectionId;
    String adSectionName;
    String adItemId;
    String adItemName;

    /**
     * Supplied by getMessageView and handed to TextMessageLayout for posting the delayed collapse.
     */
    private Handler handler;

    /**
     * Set by transact. It receives clearData when the view is hidden and feeUrl when the view is
     * clicked.
     */
    Callback callback;

    String clickUrl;

    TextMessageLayout textLayout;

    SvgaMessageLayout svgaLayout;

    /**
     * Each layout is built once, starts GONE and carries the same view id. Later calls return the
     * cached instance even when the context differs, and only replace the handler.
     */
    final View getMessageView(Context context, Handler handler) {
        this.handler = handler;

        if (AppUtils.isVersionAbove7380000()) {
            if (svgaLayout == null) {
                svgaLayout = new SvgaMessageLayout(context);
                svgaLayout.setVisibility(View.GONE);
                svgaLayout.setId(R.id.id_float_message_view);
                svgaLayout.setOnMessageClickListener(new SvgaClickHandler(this));
            }
            return svgaLayout;
        } else {
            if (textLayout == null) {
                textLayout = new TextMessageLayout(context);
                textLayout.setVisibility(View.GONE);
                textLayout.setId(R.id.id_float_message_view);
                textLayout.setOnMessageClickListener(new TextClickHandler(this));
            }
            return textLayout;
        }
    }

    final void showFromBundle(Bundle bundle) {
        boolean isShowText = false;
        if (AppUtils.isVersionAbove7380000()) {
            if (svgaLayout == null) return;
            // While the scatter animation runs, the whole bundle is ignored and none of the fields
            // change.
            if (svgaLayout != null && svgaLayout.inAnimating()) return;
            int color = bundle.getInt("textColor");
            bookName = bundle.getString("bookName");
            bookId = bundle.getString("bookId");
            adItemId = bundle.getString("adItemId");
            // Night mode uses alphas 1.0 for text and 0.6 for the background. Day mode uses 0.8
            // and 0.1.
            float textAlpha = PluginRely.getEnableNight() ? 1.0f : 0.8f;
            float backgroundAlpha = PluginRely.getEnableNight() ? 0.6f : 0.1f;
            int textColor = AppUtils.getColorWithAlpha(textAlpha, color);
            int backgroundColor = AppUtils.getColorWithAlpha(backgroundAlpha, color);
            boolean performAnim = bundle.getBoolean("performAnim");
            boolean cartoon = bundle.getBoolean("isCartoon");
            String text = bundle.getString("text");
            clickUrl = bundle.getString("url");
            String type = bundle.getString("type");
            String action = bundle.getString("action");
            // The stored time is kept per user name and message type. A missing entry reads 0, so
            // the elapsed time is the current time and text is shown. Text is also shown when at
            // least 86,400,000 ms have passed since the stored time.
            String key = PluginRely.getUserName() + "-" + type;
            long timestamp = SPHelperTemp.getInstance().getLong(key, 0);
            isShowText = (System.currentTimeMillis() - timestamp) >= 24 * 60 * 60 * 1000;
            // The requested animation survives only when isShowText is true; otherwise performAnim
            // becomes false. Exposure is reported only when the animation actually plays.
            performAnim = isShowText ? performAnim : isShowText;
            if (performAnim) reportExpose();
            // Colors go in as (background, text).
            svgaLayout.showMessageView(text, type, backgroundColor, textColor, performAnim, cartoon);
        } else {
            if (textLayout == null) return;
            // 是否展示文案
            int cachedIsShowType = bundle.getInt("isShow");
            // Only the value 1 shows the text. A missing key reads 0 and hides the layout.
            isShowText = cachedIsShowType == 1 ? true : false;
            String action = bundle.getString("action");
            String text_style = bundle.getString("style");
            String showText = bundle.getString("text");
            String text_type = bundle.getString("type");
            // This local shadows the field and is copied into it below, so the click handlers see
            // the URL.
            String clickUrl = bundle.getString("url");
            int color = bundle.getInt("textColor");
            bookName = bundle.getString("bookName");
            bookId = bundle.getString("bookId");
            adSectionId = bundle.getString("adSectionId");
            adSectionName = bundle.getString("adSectionName");
            adItemId = bundle.getString("adItemId");
            adItemName = bundle.getString("adItemName");
            this.clickUrl = clickUrl;
            // 如果正展示，并且文案相同时，不更新展示
            boolean cancel = textLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(showText) && !textLayout.isShowTextChanged(showText);
            if (cancel) return;
            // Visibility is chosen before the content is updated, so a hidden layout still
            // receives the new text and colours.
            if (isShowText) {
                reportExpose();
                textLayout.setVisibility(View.VISIBLE);
            } else {
                textLayout.setVisibility(View.GONE);
            }

            float textAlpha = PluginRely.getEnableNight() ? 1.0f : 0.8f;
            float backgroundAlpha = PluginRely.getEnableNight() ? 0.6f : 0.1f;
            int textColor = AppUtils.getColorWithAlpha(textAlpha, color);
            int backgroundColor = AppUtils.getColorWithAlpha(backgroundAlpha, color);
            textLayout.showMessageView(showText, backgroundColor, textColor, handler);
        }

    }

    /**
     * The bundle is unused and the result is always null. The only effect is to replace the stored
     * callback.
     */
    public final Bundle transact(Bundle bundle, Callback callback) {
        this.callback = callback;
        return null;
    }

    final void hideMessage() {
        // The clearData reply is sent first, even when no layout has been built yet.
        if (callback != null) {
            Bundle result = new Bundle();
            result.putBoolean("clearData", true);
            callback.onReply(result);
        }
        if (AppUtils.isVersionAbove7380000()) {
            if (svgaLayout != null) {
                svgaLayout.setVisibility(View.GONE);
                // The detached layout stays cached, so a later getMessageView returns this same
                // instance.
                if (svgaLayout.getParent() != null) {
                    ((ViewGroup) svgaLayout.getParent()).removeView(svgaLayout);
                }
            }
        } else {
            if (textLayout != null) {
                textLayout.setVisibility(View.GONE);
                if (textLayout.getParent() != null) {
                    ((ViewGroup) textLayout.getParent()).removeView(textLayout);
                }
            }
        }
    }

    public final void onThemeChange() {
        // Colours come from the current render font colour, not from a bundle, using the same
        // night and day alphas as showFromBundle.
        int defaultColor = PluginRely.getRenderConfig().getFontColor();
        float textAlpha = PluginRely.getEnableNight() ? 1.0f : 0.8f;
        float backgroundAlpha = PluginRely.getEnableNight() ? 0.6f : 0.1f;
        @ColorInt int backgroundColor = AppUtils.getColorWithAlpha(backgroundAlpha, defaultColor);
        @ColorInt int textColor = AppUtils.getColorWithAlpha(textAlpha, defaultColor);
        if (AppUtils.isVersionAbove7380000()) {
            if (svgaLayout != null){
                svgaLayout.performOnThemeChange(backgroundColor, textColor);
            }
        } else {
            if (textLayout != null) {
                textLayout.performOnThemeChange(backgroundColor, textColor);
            }
        }
    }

    /**
     * Builds an expose event from the fields stored by the last showFromBundle. The SVGA form has
     * a single reading_res_button block. The text form has an ad block for the item that nests an
     * ad block for the section.
     */
    private void reportExpose() {
        EventMapData eventMapData = new EventMapData();
        if (AppUtils.isVersionAbove7380000()) {
            eventMapData.page_type = "reading";
            eventMapData.page_key = bookId;
            eventMapData.page_name = bookName;
            eventMapData.cli_res_type = "expose";
            ArrayList<EventMapData.Block> blocks = new ArrayList<>();
            EventMapData.Block batch = new EventMapData.Block();
            batch.type = "reading_res_button";
            batch.id = adItemId;
            blocks.add(batch);
            eventMapData.blocks = blocks;
        } else {
            eventMapData.page_type = "reading";
            eventMapData.page_name = bookName;
            eventMapData.page_key = bookId;
            eventMapData.cli_res_type = "expose";
            ArrayList<EventMapData.Block> blocks = new ArrayList<>();
            EventMapData.Block batch = new EventMapData.Block();
            batch.id = adItemId;
            batch.name = adItemName;
            batch.type = "ad";
            batch.pos = "";
            ArrayList<EventMapData.Block> res = new ArrayList<>();
            EventMapData.Block inBatch = new EventMapData.Block();
            inBatch.id = adSectionId;
            inBatch.name = adSectionName;
            inBatch.type = "ad";
            inBatch.pos = "";
            res.add(inBatch);
            batch.res = res;
            blocks.add(batch);
            eventMapData.blocks = blocks;
        }
        EventHelper.showEvent(eventMapData);
    }

}
