/*
 * A collapsible text block: a FrameLayout holding a TextView with a line limit (three by default)
 * and a 36 dp arrow icon. When the text exactly fills the limit, or always-show is on, onLayout
 * moves the icon to the bottom-right corner and re-pads it. The icon is enabled only when the last
 * line is ellipsized or always-show is on. The icon's own draw paints a gradient mask over the end
 * of the text line so the text fades under the arrow. Clicking the icon through
 * setIconClickListener lifts the line limit, disables the icon and then calls the caller's
 * listener.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.cache.VolleyLoader;

public class ScalableTextView extends FrameLayout {
    TextView mTextView;
    public ImageView mIvIcon;
    //行高
    float mLineHeight;
    //遮罩画笔
    Paint mPaint;
    //遮罩画笔渐变效果
    LinearGradient mLinearGradient;
    //遮罩宽度
    int mShapeWidth;

    //是否需要图标
    boolean mNeedIcon = true;
    //最大行数
    private int mMaxLine;
    //图标的padding
    private int mPadding;
    //padding顶部偏移量
    private int mPaddingTopOffset;
    //padding底部偏移量
    private int mPaddingBottomOffset;
    //文字高度
    private float mTextHeight;
    //无论多高都显示图标
    private boolean mAlwaysShowIcon = false;

    public ScalableTextView(Context context) {
        this(context, null);
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the text view, the icon, the paint and the three-line
        // limit always exist before first layout.
        init();
    }

    //无论如何都显示“更多”按钮
    public void needMoreAlways(boolean showAlways) {
        // Only stored; it takes effect on the next layout pass, where it also makes mMaxLine
        // follow the text's real line count.
        mAlwaysShowIcon = showAlways;
    }

    private void init() {
        // The mask is 50 dp wide while the icon is 36 dp, so it starts 14 dp left of the icon,
        // outside the icon's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.color_fcfcfc));

        int imgIconSize = AppUtils.dipToPixel(getContext(), 36);

        mTextView = new TextView(getContext());
        addView(mTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        //图标设置
        mIvIcon = new ImageView(getContext()) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // The gradient is built once, on the icon's first layout, from its size then. It
                // spans from 50 dp left of the icon's right edge to that edge, reaching
                // color_fcfcfc at 60% of the way. At density 2, a 72 px icon gives a start x of 72
                // − 100 = −28.
                if (mLinearGradient == null) {
                    int color[] = {getResources().getColor(R.color.color_00fefefe), getResources().getColor(R.color.color_fcfcfc), getResources().getColor(R.color.color_fcfcfc)};
                    float[] position = {0f, 0.6f, 1f};
                    mLinearGradient = new LinearGradient(getMeasuredWidth() - mShapeWidth, 0, getMeasuredWidth(), getMeasuredHeight(),
                            color, position, Shader.TileMode.CLAMP);
                    mPaint.setShader(mLinearGradient);
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // With the button turned off, the arrow image is drawn without any mask.
                if (!mNeedIcon) {
                    //只显示图标
                    super.onDraw(canvas);
                    return;
                }

                // A disabled or hidden icon draws neither mask nor arrow, so disabling it is what
                // removes the button visually.
                if (!isEnabled() || getVisibility() != View.VISIBLE) {
                    return;
                }

                int realWidth = getWidth();
                // Finds the middle of the icon's content area. With the initial 16 dp top and 8 dp
                // bottom padding, that is (36 − 16 − 8) / 2 = 6, so the middle lies 16 + 6 = 22 dp
                // down.
                int paddingOffset = (imgIconSize - getPaddingTop() - getPaddingBottom()) / 2;
                // The mask is one line height tall and centred on that middle. mLineHeight stays 0
                // until setText runs, so before that the rectangle has no height.
                canvas.drawRect(realWidth - mShapeWidth, getPaddingTop() + paddingOffset - mLineHeight / 2, realWidth, getPaddingTop() + paddingOffset + mLineHeight / 2, mPaint);
                super.onDraw(canvas);
            }
        };
        // The 8 dp base padding is used when the last line has room below its baseline; the 12 dp
        // top and 4 dp bottom offsets are used when it does not.
        mPadding = AppUtils.dipToPixel(getContext(), 8);
        mPaddingBottomOffset = AppUtils.dipToPixel(getContext(), 4);
        mPaddingTopOffset = AppUtils.dipToPixel(getContext(), 12);
        mIvIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Starts at 16 dp left and top and 8 dp right and bottom; onLayout later replaces top and
        // bottom.
        mIvIcon.setPadding(mPadding + mPadding, mPadding + mPadding, mPadding, mPadding);
        mIvIcon.setImageBitmap(VolleyLoader.getInstance().get(getContext(), R.drawable.arrow_pull_down));
        addView(mIvIcon, new FrameLayout.LayoutParams(imgIconSize, imgIconSize));

        //默认行数
        mMaxLine = 3;
        // Goes through setMaxLines so mMaxLine and the text view start with the same limit.
        setMaxLines(mMaxLine);

        mShapeWidth = AppUtils.dipToPixel(getContext(), 50);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mNeedIcon) {
            if (mAlwaysShowIcon) {
                // In always-show mode, the limit becomes the number of lines the text has now, so
                // the placement below always runs.
                mMaxLine = mTextView.getLineCount();
            }

            // With fewer lines than the limit, the icon stays where FrameLayout put it, at the
            // top-left.
            if (mTextView.getLineCount() == mMaxLine || mAlwaysShowIcon) {
                int imgRight = getMeasuredWidth() - getPaddingRight();
                int imgBottom = getMeasuredHeight() - getPaddingBottom();
                mIvIcon.layout(imgRight - mIvIcon.getMeasuredWidth(),
                        imgBottom - mIvIcon.getMeasuredHeight(),
                        imgRight, imgBottom);

                // Compares the gap between the last line's baseline and its bottom with half of
                // mTextHeight. At density 1 with a 20 px text height, a 14 px gap exceeds 10 and
                // gives top 16 and bottom 8. A 6 px gap gives top 20 and bottom 4, moving the
                // arrow 4 px lower.
                int paddingTop = mPadding;
                int paddingBottom;
                //判断最后一行是否还有较大的空间
                if (mTextView.getLayout().getLineBottom(mMaxLine - 1) - mTextView.getLayout().getLineBaseline(mMaxLine - 1) > (mTextHeight / 2)) {
                    //如果最后一行还有较大的空间
                    paddingTop += mPadding;
                    paddingBottom = mPadding;
                } else {
                    //设置上下边距偏移量
                    paddingTop += mPaddingTopOffset;
                    paddingBottom = mPaddingBottomOffset;
                }
                //设置图标距文字间距
                mIvIcon.setPadding(mPadding + mPadding, paddingTop, mPadding, paddingBottom);
            }

            //判断图标显示
            Layout layout = mTextView.getLayout();
            // The enabled state is decided again on every layout; if the text view has no Layout
            // yet, the icon is disabled.
            if (layout != null) {
                int lineCount = layout.getLineCount();
                // More lines than mMaxLine means the text was expanded, for example by the icon
                // click that lifts only the text view's limit, so the button stays off.
                if (lineCount > mMaxLine) {
                    AppUtils.disableView(mIvIcon);
                } else {
                    // The ellipsis count comes from the text view's ellipsize mode set through
                    // setEllipsize; without an ellipsis, only always-show enables the icon.
                    if (layout.getEllipsisCount(lineCount - 1) > 0 || mAlwaysShowIcon) {
                        AppUtils.enableView(mIvIcon);
                    } else {
                        AppUtils.disableView(mIvIcon);
                    }
                }
            } else {
                AppUtils.disableView(mIvIcon);
            }
        }
    }

    public void setTextSize(float size) {
        // A plain float size is read as sp.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
    }

    public void setTextColor(@ColorInt int color) {
        mTextView.setTextColor(color);
    }

    public void setMaxLines(int maxline) {
        // Kept in step with the text view because onLayout compares real line counts against
        // mMaxLine.
        mMaxLine = maxline;
        mTextView.setMaxLines(maxline);
    }

    public int getMaxLines() {
        // Reads the text view's limit, which differs from mMaxLine after an icon click has
        // expanded the text.
        return mTextView.getMaxLines();
    }

    public void setSingleLine(boolean singlLine) {
        // Only the line limit changes here, to 1 or Integer.MAX_VALUE.
        if (singlLine) {
            setMaxLines(1);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    public Paint getPaint() {
        // Returns the text view's own paint, so changes to it alter the drawn text.
        return mTextView.getPaint();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        mTextView.setEllipsize(where);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
        // Both heights come from the paint's font metrics at this moment, so a text size change
        // made later keeps the old values until setText runs again. mLineHeight sizes the mask,
        // and mTextHeight feeds the padding test in onLayout.
        mLineHeight = mTextView.getPaint().getFontMetrics().bottom - mTextView.getPaint().getFontMetrics().top;
        mTextHeight = mTextView.getPaint().getFontMetrics().descent - mTextView.getPaint().getFontMetrics().ascent;
    }

    public void setLineSpacing(float add, float mult) {
        mTextView.setLineSpacing(add, mult);
    }

    public void setLineSpacing(int add) {
        setLineSpacing(add, 1f);
    }

    @NonNull public Drawable[] getCompoundDrawables() {
        // Always four nulls, in the shape TextView uses, so callers see no compound drawables.
        return new Drawable[] { null, null, null, null};
    }

    public void setIncludeFontPadding(boolean includePad) {
        mTextView.setIncludeFontPadding(includePad);
    }

    public void setMaxWidth(int maxWidth) {
        mTextView.setMaxWidth(maxWidth);
    }

    public void setMinWidth(int minWidth) {
        mTextView.setMinWidth(minWidth);
    }

    public void needMoreButton(boolean need) {
        // Turning the button off also makes onLayout skip all icon work, and requestLayout runs
        // that pass again.
        mNeedIcon = need;
        if (mIvIcon != null) {
            mIvIcon.setVisibility(mNeedIcon ? VISIBLE : GONE);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setIconClickListener(final View.OnClickListener listener) {
        // Replaces any earlier icon listener, including one set by setIconClickNoSpreadListener.
        mIvIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifts only the text view's limit, not mMaxLine, so later layouts find more lines
                // than mMaxLine and keep the icon disabled.
                mTextView.setMaxLines(Integer.MAX_VALUE);
                AppUtils.disableView(mIvIcon);

                if (listener != null) {
                    listener.onClick(mIvIcon);
                }
            }
        });
    }

    public void setIconClickNoSpreadListener(final View.OnClickListener listener) {
        // Same hook without expanding the text or disabling the icon; the caller decides what the
        // tap does.
        mIvIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mIvIcon);
                }
            }
        });
    }
}
