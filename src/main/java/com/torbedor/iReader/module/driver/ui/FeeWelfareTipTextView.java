/*
 * A single-line tip label that paints its own capsule background behind the text, tinted faintly
 * with the reader's font colour. Theme changes recolour the text and the paint, then force a
 * redraw.
 */
package com.torbedor.iReader.module.driver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torbedor.iReader.bookbrowser.util.DisplayUtil;
import com.torbedor.iReader.plugin.PluginRely;

public class FeeWelfareTipTextView extends AppCompatTextView {

    private Paint paint;

    public FeeWelfareTipTextView(Context context) {
        this(context, null);
    }

    public FeeWelfareTipTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeeWelfareTipTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // The right padding (14dp) is wider than the left (8dp). At most 9 ems fit before the end
        // ellipsis.
        this.setPadding(DisplayUtil.dipToPixel2(8), DisplayUtil.dipToPixel2(2), DisplayUtil.dipToPixel2(14), DisplayUtil.dipToPixel2(2));
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setMaxLines(1);
        this.setMaxEms(9);
        applyTheme();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rounded background drawn over the full view bounds, behind the text
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // A radius of half the height gives semicircular ends. Integer division rounds it down, so
        // a height of 31 gives 15.
        canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
        super.onDraw(canvas);
    }

    public void onThemChange() {
        applyTheme();
        // setTextColor triggers its own redraw, but changing the paint's colour does not, so
        // invalidate refreshes the background.
        invalidate();
    }

    private void applyTheme() {
        int fontColor = PluginRely.getRenderConfig().getFontColor();
        int red = Color.red(fontColor);
        int green = Color.green(fontColor);
        int blue = Color.blue(fontColor);
        Color.rgb(red, green, blue);
        // 166 of 255 alpha gives the text about 65% opacity, matching the pill text view.
        this.setTextColor(Color.argb(166, red, green, blue));
        // About 5% tint, painted before super.onDraw and so drawn behind the text.
        paint.setColor(Color.argb(13, red, green, blue));
    }
}
