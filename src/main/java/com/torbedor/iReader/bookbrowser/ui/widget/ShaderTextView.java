/*
 * A TextView that paints a gradient rectangle over its whole area and then draws its text on top.
 * The gradient runs left to right from the first colour at the left edge to the solid colour at
 * 40% of the width, and holds that colour to the right edge.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShaderTextView extends TextView {
    private Paint mPaint;
    private LinearGradient mLinearGradient;

    public ShaderTextView(Context context) {
        this(context, null);
    }

    public ShaderTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaderTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xfffcfcfc);
    }

    @Override protected void onDraw(Canvas canvas) {
        // The shader is built once, from the width at the first draw. For a 200 px view the fade
        // ends at 80 px, and it stays there even if the view is later resized.
        if (mLinearGradient == null) {
            int color[] = {0x00fcfcfc, 0xfffcfcfc, 0xfffcfcfc};
            float position[] = {0, 0.4f, 1.0f};
            mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, color, position, Shader.TileMode.CLAMP);
            mPaint.setShader(mLinearGradient);
        }
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        super.onDraw(canvas);
    }
}
