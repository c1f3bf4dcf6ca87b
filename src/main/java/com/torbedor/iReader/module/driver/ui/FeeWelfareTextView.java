/*
 * A single-line, pill-shaped text button whose text, fill and border colours are derived from the
 * reader's font colour. A click opens the stored URL, or a default when none is set, and reports a
 * click event. That event counts the sibling icon and tip the same way the parent layout's
 * exposure event does.
 */
package com.torbedor.iReader.module.driver.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torbedor.iReader.Entrance.Online;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.SensorDataTracker;
import com.torbedor.iReader.bookbrowser.util.DisplayUtil;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeWelfareTextView extends AppCompatTextView {

    private String bookId;
    private String content;
    private GradientDrawable background;
    private String url;

    public FeeWelfareTextView(Context context) {
        this(context, null);
    }

    public FeeWelfareTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeeWelfareTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        this.setPadding(DisplayUtil.dipToPixel2(8), DisplayUtil.dipToPixel2(3), DisplayUtil.dipToPixel2(8), DisplayUtil.dipToPixel2(3));
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setMaxLines(1);
        // With 10sp text, one line and at most 6 ems, longer content is cut with an ellipsis at
        // the end.
        this.setMaxEms(6);
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // A 50px radius is clamped to half the height, which gives round ends for any height up to
        // 100px.
        background.setCornerRadius(50f);
        // This must run after the drawable exists, because applyTheme colours it.
        applyTheme();

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL opens URL.URL_SIGN_JUMP_DEFAULT instead.
                Online.startURL(TextUtils.isEmpty(url) ? URL.URL_SIGN_JUMP_DEFAULT : url, "");
                reportClick();
            }
        });
    }

    /**
     * The font colour's own alpha is dropped, and fixed alphas are applied. For example, font
     * 0xFF333333 gives text 0xA6333333 (about 65%), fill 0x0D333333 (about 5%) and a 1px stroke
     * 0x59333333 (about 35%).
     */
    private void applyTheme() {
        int fontColor = PluginRely.getRenderConfig().getFontColor();
        int red = Color.red(fontColor);
        int green = Color.green(fontColor);
        int blue = Color.blue(fontColor);
        Color.rgb(red, green, blue);
        this.setTextColor(Color.argb(166, red, green, blue));
        background.setColor(Color.argb(13, red, green, blue));
        background.setStroke(1, Color.argb(89, red, green, blue));
        this.setBackgroundDrawable(background);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        
    }

    public void onThemChange() {
        applyTheme();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setContent(String content) {
        this.content = content;
        this.setText(content);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The parent is the layout holding the icon and tip, so its findViewById finds those siblings.
     * A detached view reports "0", and exceptions are swallowed.
     */
    private void reportClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pointId", "1922");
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
            SensorDataTracker.trackSensorDataEvent("click_reading_content", jsonObject);
        } catch (Exception e) {

        }
    }
}
