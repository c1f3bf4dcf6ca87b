/*
 * Shows a small cluster at the reader's top-right made of a pill-shaped text button, an icon, and
 * a tip bubble placed against the icon's right edge. Callers push data through showMessageView,
 * which stores the strings, lets bindViews set visibility, image and text, and then reports an
 * exposure event. That event's content_number counts the visible icon and tip. A click on the icon
 * or tip greys the icon once, hides the tip and forwards the click to the registered listener.
 * Padding follows the system-bar setting and is recomputed at construction, on configuration
 * change and on resume.
 */
package com.torbedor.iReader.module.driver.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.opensource.svgaplayer.SVGAImageView;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.SensorDataTracker;
import com.torbedor.iReader.bookbrowser.util.DisplayUtil;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeWelfareLayout extends RelativeLayout implements IPluginView {

    private View.OnClickListener messageClickListener;
    private FeeWelfareTextView  textView;
    private FeeWelfareTipTextView tipTextView;
    private SVGAImageView imageView;

    private String bookId;
    private String url;

    private String content;
    private String iconType;
    private String tipText;

    private View.OnClickListener clickListener;

    public FeeWelfareLayout(Context context) {
        this(context, null);
    }

    public FeeWelfareLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeeWelfareLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is set before any child exists, and it depends only on the read config and the
        // screen cutout.
        updatePadding();
        //显示的文字
        textView = new FeeWelfareTextView(context);
        textView.setId(R.id.id_fee_mode_textview);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(textView, textParams);
        // Stays hidden until bindViews receives non-empty content.
        textView.setVisibility(GONE);

        //文字提示
        tipTextView = new FeeWelfareTipTextView(context);
        tipTextView.setId(R.id.id_fee_mode_tip_textview);
        LayoutParams endParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RelativeLayout resolves anchors by id at layout time, so the icon can be referenced here
        // before it is added. The top margin is raw pixels, while the other margins are converted
        // from dip.
        endParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_fee_mode_imageview);
        endParams.topMargin = 8;
        endParams.rightMargin = DisplayUtil.dipToPixel2(10);
        addView(tipTextView, endParams);
        tipTextView.setVisibility(GONE);

        //显示的图标
        imageView = new SVGAImageView(context);
        imageView.setId(R.id.id_fee_mode_imageview);
        final LayoutParams imagesParams = new LayoutParams(DisplayUtil.dipToPixel2(24), DisplayUtil.dipToPixel2(24));
        // The icon sits directly left of the right-aligned text, with a 6dp gap.
        imagesParams.addRule(RelativeLayout.LEFT_OF, R.id.id_fee_mode_textview);
        imagesParams.rightMargin = DisplayUtil.dipToPixel2(6);
        addView(imageView, imagesParams);

        clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag works as a once-only marker: the first click greys the icon and tags it
                // 999, and later clicks skip this block. isShown is also false when an ancestor is
                // hidden or the view is detached.
                if (imageView != null && imageView.isShown() && imageView.getTag() == null) {
                    executeGrayStyle(imageView, true);
                    imageView.setAlpha(0.45f);
                    imageView.setTag(999);
                }

                // The tip stays hidden until a later showMessageView call with a non-empty icon
                // type and tip text shows it again.
                if (tipTextView != null && tipTextView.isShown()) {
                    tipTextView.setVisibility(GONE);
                }

                // The forwarded view is the clicked child (the icon or the tip), not this layout.
                // The local state changes above happen first.
                if (messageClickListener != null) {
                    messageClickListener.onClick(v);
                }
            }
        };
        // The text view is not wired here; it keeps its own click listener, which navigates.
        tipTextView.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
    }

    public void setOnMessageClickListener(OnClickListener listener) {
        messageClickListener = listener;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    /**
     * Only visible children are recoloured. A child hidden during a theme change keeps its old
     * colours, and the icon's night alpha is set only in bindViews.
     */
    public void onThemChange() {
        if (textView != null && textView.getVisibility() == VISIBLE) {
            textView.onThemChange();
        }
        if (tipTextView != null && tipTextView.getVisibility() == VISIBLE) {
            tipTextView.onThemChange();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        updatePadding();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Left empty; the text child gets its URL only through showMessageView.
     */
    @Override
    public void setUrl(String url) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Resuming picks up the current system-bar setting and cutout padding.
        updatePadding();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Bundle transact(Bundle bundle, BackCallable callable) {
        return null;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Overwrites every field, then binds and reports exposure. An empty icon type hides the icon
     * and the tip; empty text leaves an earlier visible text as it was.
     */
    public void showMessageView(String tipText, String iconType, String content, String url, String bookId) {
        this.tipText = tipText;
        this.iconType = iconType;
        this.bookId = bookId;
        this.content = content;
        this.url = url;

        bindViews();
        reportExposure();
    }

    private void bindViews() {
        // Each known type maps to one drawable, and any other non-empty value falls back to
        // chongchai. For example, "vip" gives R.drawable.vip and "abc" gives R.drawable.chongchai.
        if (!TextUtils.isEmpty(iconType)) {
            imageView.setVisibility(VISIBLE);
            int iconResId = R.drawable.chongchai;
            if ("cashier".equals(iconType)) {
                iconResId = R.drawable.chongzeng;
            } else if ("vip".equals(iconType)) {
                iconResId = R.drawable.vip;
            } else if ("welfarecard".equals(iconType)) {
                iconResId = R.drawable.welfare;
            }
            imageView.setImageResource(iconResId);
            // This resets any 0.45 alpha from a click. The grey layer and the 999 tag remain, so
            // the next click will not grey the icon again.
            if (PluginRely.getEnableNight()) {
                imageView.setAlpha(0.4f);
            } else {
                imageView.setAlpha(1.0f);
            }
            // The tip is shown only together with the icon. An empty tip text leaves the tip's
            // current visibility unchanged.
            if (!TextUtils.isEmpty(tipText)) {
                tipTextView.setVisibility(VISIBLE);
                tipTextView.setText(tipText);
            }
        } else {
            imageView.setVisibility(GONE);
            tipTextView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(VISIBLE);
            textView.setBookId(bookId);
            textView.setContent(content);
            // An empty URL does not clear a URL stored earlier; the text view falls back to its
            // default only while its own URL is empty.
            if (!TextUtils.isEmpty(url)) {
                textView.setUrl(url);
            }
        }
    }

    /**
     * Sends the view event once per showMessageView call, after binding. content_number is "0"
     * with no visible icon, "1" with only the icon, and "2" with the icon and tip. The lookup
     * searches the parent's subtree for the first views carrying these ids, so a detached layout
     * always reports "0".
     */
    private void reportExposure() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pointId", "1936");
            jsonObject.put("block", "章节购买");
            jsonObject.put("position", "阅读器右上角icon");
            jsonObject.put("page_key", bookId);
            JSONArray contentsJSON = new JSONArray();
            JSONObject contentJSON = new JSONObject();
            contentJSON.put("content", content);
            contentJSON.put("content_type", "button");
            contentJSON.put("content_id", "none");
            int number = 0;
            if (getParent() != null) {
                View tipView = ((ViewGroup) getParent()).findViewById(R.id.id_fee_mode_tip_textview);
                View imgView = ((ViewGroup) getParent()).findViewById(R.id.id_fee_mode_imageview);
                if (imgView != null && imgView.isShown()) {
                    number = 1;
                    if (tipView != null && tipView.isShown()) {
                        number = 2;
                    }
                }
            }
            contentJSON.put("content_number", String.valueOf(number));
            contentsJSON.put(contentJSON);
            jsonObject.put("contents", contentsJSON);
            // Any JSON or tracking exception is swallowed, so reporting never interrupts binding.
            SensorDataTracker.trackSensorDataEvent("get_reading_content", jsonObject);
        } catch (Exception e) {

        }
    }

    private void updatePadding() {
        // With the system bar shown, padding is 12dp top and 20dp right. Otherwise the cutout top
        // padding is used with 20dp right; when that padding is 0, it becomes 12dp top and 32dp
        // right.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            this.setPadding(0, DisplayUtil.dipToPixel2(12), DisplayUtil.dipToPixel2(20), 0);
        } else {
            int diffTopPadding = PluginRely.getDiffShapeScreenTopPadding();
            int diffRightPadding = DisplayUtil.dipToPixel2(20);
            if (diffTopPadding == 0) {
                diffTopPadding = DisplayUtil.dipToPixel2(12);
                diffRightPadding = DisplayUtil.dipToPixel2(32);
            }
            this.setPadding(0, diffTopPadding, diffRightPadding, 0);
        }
    }

    /**
     * These are created lazily and shared by every instance, and each call replaces the paint's
     * filter.
     */
    private static Paint grayPaint;
    private static ColorMatrix colorMatrix;

    public void executeGrayStyle(View imageView, boolean isGray) {
        if (grayPaint == null) {
            grayPaint = new Paint();
        }

        if (colorMatrix == null) {
            colorMatrix = new ColorMatrix();
        }
        colorMatrix.setSaturation(isGray ? 0f : 1f);// 1-饱和 0-灰度
        grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The hardware layer is composited through the paint, so the whole view draws desaturated
        // until its layer type is changed. The only caller in this class passes true.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
    }

}
