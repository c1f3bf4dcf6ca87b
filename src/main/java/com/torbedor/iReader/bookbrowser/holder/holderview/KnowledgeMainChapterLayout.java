/*
 * Builds a vertical section item: a KnowledgeTitleLayout header, an initially empty vertical
 * container for chapter rows, and a 1-pixel divider. The item only creates this structure. Whoever
 * holds the public mChapterLayout adds rows into it, and the item's height grows with them.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.DrawableUtils;
import com.torbedor.iReader.bookbrowser.util.AppUtils;

public class KnowledgeMainChapterLayout extends LinearLayout {

    public View mDivider;//下面的横线
    public LinearLayout mChapterLayout;
    public KnowledgeTitleLayout mTitleLayout;

    private int sidePadding;
    private int dividerMargin;

    public KnowledgeMainChapterLayout(Context context) {
        this(context, null);
    }

    public KnowledgeMainChapterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeMainChapterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        sidePadding = AppUtils.dipToPixel(context, 16);
        dividerMargin = AppUtils.dipToPixel(context, 30);
        setBackgroundDrawable(DrawableUtils.getItemBackground());

        // Top padding is 14 dip and bottom padding is 0, since the divider's 30-dip top margin
        // provides the space after the last row.
        setPadding(sidePadding, AppUtils.dipToPixel(context, 14), sidePadding, 0);
        setOrientation(LinearLayout.VERTICAL);

        mTitleLayout = new KnowledgeTitleLayout(context);
        addView(mTitleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mChapterLayout = new LinearLayout(context);
        mChapterLayout.setOrientation(LinearLayout.VERTICAL);
        // Left empty here; rows added to it appear between the header and the divider in the order
        // they are added.
        addView(mChapterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDivider = new View(context);
        mDivider.setBackgroundColor(context.getResources().getColor(R.color.color_26222222));
        LayoutParams dividerLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLP.topMargin = dividerMargin;
        addView(mDivider, dividerLP);
    }

}
