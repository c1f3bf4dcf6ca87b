/*
 * Builds a chapter excerpt block: a bold one-line chapter title, then a box holding the chapter
 * text with a go-read link laid over its bottom-right corner. The text and link share a
 * RelativeLayout so the link can overlap the bottom of the text instead of taking a row of its
 * own. Callers set the title and text; the link's label and arrow are fixed here.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.ShaderTextView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.compat.bookbrowser.BookBrowserCompat;

/**
 * 章节原文布局
 */
public class KnowledgeChapterLayout extends LinearLayout {
    public TextView         mChapterTitle;
    public TextView         mChapterContent;
    public ShaderTextView mReadCurChapView;
    public RelativeLayout   mTextLayout;
    /**
     * Sizes kept as fields but read only in init.
     */
    private int textTopMargin;
    private int horizontalPadding;
    private int topPadding;

    public KnowledgeChapterLayout(Context context) {
        this(context, null);
    }

    public KnowledgeChapterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeChapterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        textTopMargin = AppUtils.dipToPixel(context, 8);
        horizontalPadding = AppUtils.dipToPixel(context, 16);
        topPadding = AppUtils.dipToPixel(context, 24);


        setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
        setOrientation(LinearLayout.VERTICAL);

        mChapterTitle = new TextView(context);
        mChapterTitle.setTextColor(context.getResources().getColor(R.color.color_222222));
        mChapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        mChapterTitle.setMaxLines(1);
        // Bold is faked on the paint, so the regular typeface is drawn with a thicker stroke
        // rather than a bold font being loaded.
        mChapterTitle.getPaint().setFakeBoldText(true);
        mChapterTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mChapterTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTextLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = textTopMargin;
        addView(mTextLayout, lp);

        mChapterContent = new TextView(context);
        mChapterContent.setTextColor(context.getResources().getColor(R.color.color_A6101010));
        mChapterContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        // setMaxEms caps the view's width at 200 ems; it does not limit the number of characters
        // shown.
        mChapterContent.setMaxEms(200);
        mChapterContent.setEllipsize(TextUtils.TruncateAt.END);
        mChapterContent.setLineSpacing(0f, 1.2f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text is added first so the link, added after it, is drawn on top.
        mTextLayout.addView(mChapterContent, params);

        mReadCurChapView = new ShaderTextView(context);
        mReadCurChapView.setTextColor(BookBrowserCompat.getColor(context, R.color.color_59222222));
        mReadCurChapView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        mReadCurChapView.setText(R.string.knowledge_goto_read);
        Drawable rightDrawable = BookBrowserCompat.getDrawable(getContext(), R.drawable.icon_arrow_right_jump_chapter);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
        // intrinsic size first or the arrow would not show.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        mReadCurChapView.setCompoundDrawables(null, null, rightDrawable, null);
        mReadCurChapView.setCompoundDrawablePadding(AppUtils.dipToPixel(context, 2.67f));
        // The 40dp left padding widens the link leftwards over the text it covers.
        mReadCurChapView.setPadding(AppUtils.dipToPixel(context, 40), 0, 0, 0);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the box's bottom-right, the link overlays the end of the text rather than
        // sitting under it.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mTextLayout.addView(mReadCurChapView, params);
    }
}
