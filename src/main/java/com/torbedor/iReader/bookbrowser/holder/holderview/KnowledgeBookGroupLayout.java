/*
 * Builds a book group: a titled header, a grid of book cells and an inset 1px divider. Grid
 * padding and spacing are trimmed by the cover shadow widths so the visible covers sit 16dp from
 * the edges and 26.67dp apart.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.CustomGridLayout;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 书籍分组布局
 */
public class KnowledgeBookGroupLayout extends LinearLayout {

    public KnowledgeTitleLayout mTitleLayout;
    public CustomGridLayout     mGridLayout;
    public View                 mDivider;
    /**
     * These three sizes are kept as fields, but only init reads them.
     */
    private int horizontalPadding;
    private int dividerTopMargin;
    private int topPadding;

    /**
     * Shadow sizes are read once, at class load, from PluginRely's app context, so that context
     * must exist before this class is first used.
     */
    private static int bookShadowRight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    private static int bookShadowLr = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);

    public KnowledgeBookGroupLayout(Context context) {
        this(context, null);
    }

    public KnowledgeBookGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeBookGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        horizontalPadding = AppUtils.dipToPixel(context, 16);
        dividerTopMargin = AppUtils.dipToPixel(context, 30);
        topPadding = AppUtils.dipToPixel(context, 14);

        setOrientation(LinearLayout.VERTICAL);
        // Only a 14dp top padding is set here; the sides are padded per child so the grid can use
        // smaller, shadow-adjusted insets than the title.
        setPadding(0, topPadding, 0, 0);

        mTitleLayout = new KnowledgeTitleLayout(context);
        mTitleLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        addView(mTitleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mGridLayout = new CustomGridLayout(context);
        mGridLayout.setSupportNightMode(false);
        // Each cell includes its cover's left and right shadow, so taking them off 16dp puts the
        // visible cover edges at 16dp from each side.
        mGridLayout.setPadding(horizontalPadding - bookShadowLr, 0, horizontalPadding - bookShadowRight, 0);
        // Two neighbouring cells put one right and one left shadow into the gap between them, so
        // both are taken off 26.67dp.
        mGridLayout.setHSpacingPX(AppUtils.dipToPixel(context, 26.67f) - bookShadowLr - bookShadowRight);      // 阴影偏移问题
        addView(mGridLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDivider = new View(context);
        mDivider.setBackgroundColor(context.getResources().getColor(R.color.color_26222222));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.topMargin = dividerTopMargin;
        params.leftMargin = horizontalPadding;
        params.rightMargin = horizontalPadding;
        addView(mDivider, params);
    }
}
