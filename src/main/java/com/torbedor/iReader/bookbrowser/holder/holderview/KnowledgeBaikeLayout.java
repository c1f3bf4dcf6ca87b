/*
 * Builds, entirely in code, a vertical card: a title row, a body text of up to five lines, a
 * one-line source line and a 1px divider at the bottom. Callers fill the public views directly;
 * this layout sets only spacing, text style and colours.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.DrawableUtils;

public class KnowledgeBaikeLayout extends LinearLayout {
    public TextView             mBaikeContent;
    public TextView             mBaikeSource;
    public KnowledgeTitleLayout mTitleLayout;

    public KnowledgeBaikeLayout(Context context) {
        this(context, null);
    }

    public KnowledgeBaikeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeBaikeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // dipToPixel turns dp into pixels for this context, so the 16, 30 and 8 dp sizes scale
        // with screen density.
        int horizontalPadding = AppUtils.dipToPixel(context, 16);
        int topPadding = AppUtils.dipToPixel(context, 30);
        int gap = AppUtils.dipToPixel(context, 8);

        // Bottom padding is 0 because the divider closes the card, and its 30dp top margin mirrors
        // the 30dp top padding.
        setPadding(horizontalPadding, topPadding, horizontalPadding, 0);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(DrawableUtils.getItemBackground());

        mTitleLayout = new KnowledgeTitleLayout(context);
        // The title row's own padding is cleared so its text lines up with this layout's 16dp side
        // padding.
        mTitleLayout.mTitleMore.setPadding(0, 0, 0, 0);
        mTitleLayout.mTitle.setPadding(0, 0, 0, 0);

        addView(mTitleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBaikeContent = new TextView(context);
        mBaikeContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mBaikeContent.setTextColor(context.getResources().getColor(R.color.color_A6222222));
        // Long body text stops at five lines and ends with an ellipsis.
        mBaikeContent.setMaxLines(5);
        mBaikeContent.setEllipsize(TextUtils.TruncateAt.END);
        mBaikeContent.setLineSpacing(0f, 1.2f);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = gap;
        addView(mBaikeContent, lp);

        mBaikeSource = new TextView(context);
        mBaikeSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        mBaikeSource.setTextColor(context.getResources().getColor(R.color.color_59222222));
        mBaikeSource.setMaxLines(1);
        mBaikeSource.setEllipsize(TextUtils.TruncateAt.END);
        // The 8dp gap above the source is padding, not a margin, so it counts inside the source
        // view's own height.
        mBaikeSource.setPadding(0, gap, 0, 0);
        addView(mBaikeSource, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.color_26222222));
        // Height 1 is in pixels, so the divider stays one pixel thick at any density.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.topMargin = topPadding;
        addView(divider, lp);
    }
}
