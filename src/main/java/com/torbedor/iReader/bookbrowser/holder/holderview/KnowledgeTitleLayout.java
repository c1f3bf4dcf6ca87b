/*
 * Builds a header row with a bold one-line title on the left and a tappable more label, with an
 * icon on its right side, pinned to the right. Both views are public so a holder can set the texts
 * and the more label's click handler. Each view has an id, and the title uses the more label's id
 * in a relative rule to place itself.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;

public class KnowledgeTitleLayout extends RelativeLayout {

    public TextView mTitleMore;
    public TextView mTitle;

    public KnowledgeTitleLayout(Context context) {
        this(context, null);
    }

    public KnowledgeTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        // setPressed is overridden so the label drops to half opacity while pressed and returns to
        // full opacity on release.
        mTitleMore = new TextView(context) {
            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                this.setAlpha(pressed ? 0.5f : 1.0f);
            }
        };
        mTitleMore.setId(R.id.id_chapter_item_title_more);
        mTitleMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitleMore.setTextColor(context.getResources().getColor(R.color.color_A6222222));
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_knowledge_more);
        // Bounds are set explicitly because setCompoundDrawables draws within them, and the 16-dip
        // square is used whatever the resource's own size.
        drawable.setBounds(0, 0, AppUtils.dipToPixel(context, 16),
                AppUtils.dipToPixel(context, 16));
        mTitleMore.setCompoundDrawables(null, null, drawable, null);
        mTitleMore.setCompoundDrawablePadding(AppUtils.dipToPixel(context, 2));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.leftMargin = AppUtils.dipToPixel(context, 8);
        addView(mTitleMore, lp);

        mTitle = new TextView(context);
        mTitle.setId(R.id.id_chapter_item_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setTextColor(context.getResources().getColor(R.color.color_222222));
        mTitle.setMaxLines(1);
        // MIDDLE ellipsizing keeps the start and end of an over-long title and drops text from the
        // middle.
        mTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mTitle.getPaint().setFakeBoldText(true);
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.addRule(RelativeLayout.LEFT_OF, mTitleMore.getId());
        addView(mTitle, lp1);
        // Applied to both views after they are added, the 16 dip above and below sets the row
        // height and extends the more label's touch area vertically.
        int padding = AppUtils.dipToPixel(context, 16);
        mTitleMore.setPadding(0, padding, 0, padding);
        mTitle.setPadding(0, padding, 0, padding);
    }
}
