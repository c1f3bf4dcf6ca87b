/*
 * Vertical, horizontally centred LinearLayout whose children are built in code. Every constructor
 * runs initView, which first converts fixed dip sizes to pixels. It then adds a single-line bold
 * title and a content TextView below it, both full width with 20dip side padding and 8dip top
 * padding. Callers set the text through the public title and content fields after construction.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.util.AppUtils;

public class CardBookDetailLayout extends LinearLayout {
    public TextView title;
    public TextView content;
    public TextView errorText;
    public LinearLayout bottomLayout;

    /**
     * Pixel values computed in initView from the dip amount each name gives; the child paddings
     * read them.
     */
    private int mDp20;
    private int mDp24;
    private int mDp11;

    private int mDp4;
    private int mDp8;
    private int mDp14;

    public static final int MAX_LENGTH = 11;

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Starts at MAX_LENGTH, which is 11. Being public, callers may overwrite it, and getMaxLength
     * returns whatever it currently holds.
     */
    public int maxLength = MAX_LENGTH;

    public CardBookDetailLayout(Context context) {
        super(context);
        initView(context);
    }

    public CardBookDetailLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardBookDetailLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // These must run before initTitle and initContent, which read them as padding; otherwise
        // every padding would be 0.
        mDp20 = AppUtils.dipToPixel2(20);
        mDp24 = AppUtils.dipToPixel2(context, 24);
        mDp11 = AppUtils.dipToPixel2(context, 11);
        mDp14 = AppUtils.dipToPixel2(context, 14);
        mDp4 = AppUtils.dipToPixel2(context, 4);
        mDp8 = AppUtils.dipToPixel2(context, 8);
        // Children are added in call order, so the title sits above the content.
        initTitle(context);
        initContent(context);
    }

    private void initCenter(Context context) {
        errorText = new TextView(context);
        errorText.setText("正在加载中...");
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1);
        errorText.setTextColor(0xa6181a22);

        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;
        addView(errorText, params);
    }

    private void initLine(Context context) {
        View lineView = new View(context);
        lineView.setBackgroundColor(0xfff7f8fa);
        LayoutParams lineParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                mDp8
        );
        addView(lineView, lineParams);
    }

    private void initBottom(Context context) {
        bottomLayout = new LinearLayout(context);
        bottomLayout.setPadding(mDp20, mDp14, mDp20, mDp24);
        bottomLayout.setOrientation(HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams bottomParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        bottomParams.gravity = Gravity.CENTER_HORIZONTAL;

        addView(bottomLayout, bottomParams);
    }

    private void initContent(Context context) {
        content = new TextView(context);
        content.setPadding(mDp20, mDp8, mDp20, 0);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Same RGB as the title colour but with alpha 0xa6 instead of 0xff, so body text draws
        // lighter than the title.
        content.setTextColor(0xa6181a22);
        // Adds 10dip of extra space between lines with the normal 1x multiplier.
        content.setLineSpacing(AppUtils.dipToPixel2(10), 1f);

        LayoutParams cp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        addView(content, cp);
    }

    private void initTitle(Context context) {
        title = new TextView(context);
        title.setPadding(mDp20, mDp8, mDp20, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setTextColor(0xff181a22);
        // Limits the title to one line; longer text does not wrap.
        title.setMaxLines(1);
        // Bold is faked on the paint, so the current typeface is kept.
        title.getPaint().setFakeBoldText(true);
        LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        addView(title, titleParams);
    }
}
