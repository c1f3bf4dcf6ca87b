/*
 * One row of a three-book group: a fixed-width cover pinned to the right and a description of up
 * to three lines filling the space to its left. Offsets use BookView's shadow sizes so the text
 * aligns with the visible cover, not its shadow.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.BookView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.compat.bookbrowser.BookBrowserCompat;

public class KnowledgeBookItem3Layout extends RelativeLayout {

    public BookView mBookView;
    public TextView mBookDesc;

    public KnowledgeBookItem3Layout(Context context) {
        this(context, null);
    }

    public KnowledgeBookItem3Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeBookItem3Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        int padding = AppUtils.dipToPixel(context, 16);
        // Right padding drops by the right shadow so the visible cover edge, not the shadow, sits
        // 16dp from the right side.
        setPadding(padding, 0, padding - BookView.sBookShadowR, 0); // 阴影偏移问题

        mBookView = new BookView(context);
        // The id must be set before the LEFT_OF rule below reads getId(), or that rule would refer
        // to no view.
        mBookView.setId(R.id.id_book_cover);
        // Width is 40dp for the cover plus both side shadows; height wraps to the cover.
        LayoutParams params = new LayoutParams(AppUtils.dipToPixel(context, 40) + BookView.sBookShadowL + BookView.sBookShadowR, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mBookView, params);

        mBookDesc = new TextView(context);
        mBookDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mBookDesc.setTextColor(BookBrowserCompat.getColor(context, R.color.color_A6101010));
        mBookDesc.setMaxLines(3);
        mBookDesc.setEllipsize(TextUtils.TruncateAt.END);
        mBookDesc.setLineSpacing(0f, 1.2f);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.LEFT_OF, mBookView.getId());
        // A top margin equal to the top shadow lines the text up with the cover's visible top.
        lp.topMargin = BookView.sBookShadowTop;   // 阴影偏移问题
        // The cover's left shadow already lies between text and cover, so the visible gap stays at
        // 15.67dp.
        lp.rightMargin = AppUtils.dipToPixel(context, 15.67f) - BookView.sBookShadowL;   // 阴影偏移问题
        addView(mBookDesc, lp);
    }
}
