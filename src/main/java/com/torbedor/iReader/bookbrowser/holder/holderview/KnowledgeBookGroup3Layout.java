/*
 * Lays out a vertical block: a title row, two rows of description and cover, and an inset 1px
 * divider. Margins and paddings add or subtract BookView's shadow sizes so that the visible covers
 * and text, not the shadow edges, land on the dp spacing.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.BookView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.DrawableUtils;

public class KnowledgeBookGroup3Layout extends LinearLayout {

    public KnowledgeTitleLayout     mTitleLayout;
    public KnowledgeBookItem3Layout mBookItem1;
    public KnowledgeBookItem3Layout mBookItem2;
    public View                     mDivider;

    public KnowledgeBookGroup3Layout(Context context) {
        this(context, null);
    }

    public KnowledgeBookGroup3Layout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeBookGroup3Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        setOrientation(LinearLayout.VERTICAL);

        int padding = AppUtils.dipToPixel(context, 16);
        int topMargin = AppUtils.dipToPixel(context, 30);

        setBackgroundDrawable(DrawableUtils.getItemBackground());

        mTitleLayout = new KnowledgeTitleLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With 30dp and 16dp this is 14dp plus the top shadow; the title text's top padding below
        // is 16dp minus that shadow, so the text starts exactly 30dp below the block's top.
        params.topMargin = topMargin - padding + BookView.sBookShadowTop;
        addView(mTitleLayout, params);  // 阴影偏移问题

        // The block itself has no horizontal padding; the title, each item row and the divider
        // each inset themselves by 16dp.
        mTitleLayout.setPadding(padding, 0, padding, 0);
        mTitleLayout.mTitle.setPadding(0, padding - BookView.sBookShadowTop, 0, padding - BookView.sBookShadowTop);
        mTitleLayout.mTitleMore.setPadding(0, padding - BookView.sBookShadowTop, 0, padding - BookView.sBookShadowTop);

        // Both rows are created and added here; what they show is set by callers through their
        // public fields.
        mBookItem1 = new KnowledgeBookItem3Layout(context);
        addView(mBookItem1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBookItem2 = new KnowledgeBookItem3Layout(context);
        addView(mBookItem2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDivider = new View(context);
        mDivider.setBackgroundColor(context.getResources().getColor(R.color.color_26222222));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The bottom shadow of the second row's cover already fills part of the space, so only
        // 30dp minus that shadow is added above the divider.
        params.topMargin = topMargin - BookView.sBookShadowBottom;  // 阴影偏移问题
        params.leftMargin = padding;
        params.rightMargin = padding;
        addView(mDivider, params);

    }
}
