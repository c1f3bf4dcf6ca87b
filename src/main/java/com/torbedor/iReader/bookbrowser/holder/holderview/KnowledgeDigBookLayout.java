/*
 * Builds in code a vertical item that shows a memorized excerpt together with where it came from.
 * From top to bottom it stacks a RelativeLayout holding the excerpt text with a go-read link
 * pinned to its bottom-right corner, a one-line chapter label, a rounded card with the book cover
 * beside its name and author, and a 1-pixel divider. All spacing derives from three dip values
 * computed at the start of initView. The child views are public fields so a holder can fill texts,
 * bind the cover and attach click listeners after construction.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.BookView;
import com.torbedor.iReader.bookbrowser.ui.widget.ShaderTextView;
import com.torbedor.iReader.bookbrowser.util.DrawableUtils;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.compat.bookbrowser.BookBrowserCompat;

public class KnowledgeDigBookLayout extends LinearLayout {

    private int sidePadding;
    private int smallMargin;
    private int mediumMargin;

    public TextView mExpandTextView;//背记内容
    public ShaderTextView mReadCurChapView;//去读功能按钮
    public TextView mChapterInfo;//当前章节标题
    public LinearLayout mTopBookLayout;//原书区域布局
    public BookView mBookView;//原书的封面图
    public TextView mBookName;//原书名
    public TextView mBookAuthor;//原书作者
    private View divider;//下面的横线
    public RelativeLayout mTextLayout;

    public KnowledgeDigBookLayout(Context context) {
        this(context, null);
    }

    public KnowledgeDigBookLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeDigBookLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        sidePadding = AppUtils.dipToPixel(context, 16);
        mediumMargin = AppUtils.dipToPixel(context, 12);
        smallMargin = AppUtils.dipToPixel(context, 8);

        // Bottom padding is 0 because the divider's top margin supplies the gap below the card.
        setPadding(sidePadding, sidePadding, sidePadding, 0);

        mTextLayout = new RelativeLayout(context);
        LayoutParams layoutContent = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        addView(mTextLayout, layoutContent);

        mExpandTextView = new TextView(context);
        mExpandTextView.setTextColor(context.getResources().getColor(R.color.color_A6101010));
        mExpandTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // No line limit is set here, so end ellipsizing only takes effect once a holder applies
        // one.
        mExpandTextView.setEllipsize(TextUtils.TruncateAt.END);
        mExpandTextView.setLineSpacing(0,1.2f);
        RelativeLayout.LayoutParams tvContentLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTextLayout.addView(mExpandTextView, tvContentLP);

        mReadCurChapView = new ShaderTextView(context);
        mReadCurChapView.setTextColor(BookBrowserCompat.getColor(context, R.color.color_59222222));
        mReadCurChapView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mReadCurChapView.setText(R.string.knowledge_goto_read);
        Drawable rightDrawable = BookBrowserCompat.getDrawable(getContext(), R.drawable.icon_arrow_right_jump_chapter);
        // setCompoundDrawables draws a drawable only within its own bounds, so the bounds are set
        // to the intrinsic size first; without this the arrow would have zero size.
        rightDrawable.setBounds(0, 0,rightDrawable.getIntrinsicWidth(),rightDrawable.getIntrinsicHeight());
        mReadCurChapView.setCompoundDrawables(null, null, rightDrawable, null);
        mReadCurChapView.setCompoundDrawablePadding(AppUtils.dipToPixel(context,2.67f));
        // The link shares the RelativeLayout with the excerpt and has no rule relative to it, so
        // it is drawn over the text's bottom-right corner. The 40-dip left padding widens its area
        // to the left of the label.
        mReadCurChapView.setPadding(AppUtils.dipToPixel(context,40),0,0,0);
        RelativeLayout.LayoutParams tvReadLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvReadLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvReadLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mTextLayout.addView(mReadCurChapView, tvReadLP);

        mChapterInfo = new TextView(context);
        mChapterInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mChapterInfo.setTextColor(BookBrowserCompat.getColor(context, R.color.color_59222222));
        mChapterInfo.setMaxLines(1);
        mChapterInfo.setEllipsize(TextUtils.TruncateAt.END);
        // A top padding of smallMargin (8 dip) separates the label from the excerpt area above.
        mChapterInfo.setPadding(0,smallMargin,0,0);
        LayoutParams tvReadCurChapLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mChapterInfo, tvReadCurChapLP);

        // Overriding setPressed dims the whole card, children included, to half opacity while it
        // is pressed and restores full opacity on release.
        mTopBookLayout = new LinearLayout(context) {
            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                this.setAlpha(pressed ? 0.5f : 1.0f);
            }
        };
        mTopBookLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTopBookLayout.setGravity(Gravity.CENTER_VERTICAL);
        mTopBookLayout.setPadding(0,AppUtils.dipToPixel(context,6),0,0);
        // The card has no side padding, so the margins of the cover and of the text column supply
        // its inner horizontal spacing.
        mTopBookLayout.setBackgroundDrawable(DrawableUtils.getShapeRoundBg(0,
                0, AppUtils.dipToPixel(context, 4),
                context.getResources().getColor(R.color.color_fff5f5f5)));
        LinearLayout.LayoutParams lpTopBookLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lpTopBookLayout.topMargin = mediumMargin;
        addView(mTopBookLayout, lpTopBookLayout);

        mBookView = new BookView(context);
        // The view is widened by both shadow sizes while its margins shrink by the same amounts.
        // For shadow sizes L and R in pixels, the row space it takes is (8dip - L) + (37dip + L +
        // R) + (12dip - R), which always equals the pixel values of 8, 37 and 12 dip added
        // together.
        LinearLayout.LayoutParams lpBookView = new LinearLayout.LayoutParams(AppUtils.
                dipToPixel(context, 37) + BookView.sBookShadowL + BookView.sBookShadowR, WRAP_CONTENT);
        lpBookView.leftMargin = smallMargin - BookView.sBookShadowL;
        lpBookView.rightMargin = mediumMargin - BookView.sBookShadowR;
        mTopBookLayout.addView(mBookView, lpBookView);

        LinearLayout authorLayout = new LinearLayout(context);
        authorLayout.setPadding(0,0,0,AppUtils.dipToPixel(context,4));
        authorLayout.setOrientation(LinearLayout.VERTICAL);
        authorLayout.setGravity(Gravity.CENTER_VERTICAL);
        // MATCH_PARENT inside the horizontal card gives the name and author column all the width
        // left after the cover, minus a 12-dip right margin.
        LinearLayout.LayoutParams lpAuthorLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lpAuthorLayout.rightMargin = mediumMargin;
        mTopBookLayout.addView(authorLayout,lpAuthorLayout);

        mBookName = new TextView(context);
        mBookName.setTextColor(context.getResources().getColor(R.color.color_222222));
        mBookName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // setLines(1) fixes the height at one line even for empty text, and long names end in an
        // ellipsis.
        mBookName.setLines(1);
        mBookName.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lpBookName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        authorLayout.addView(mBookName,lpBookName);

        mBookAuthor = new TextView(context);
        mBookAuthor.setTextColor(context.getResources().getColor(R.color.color_59222222));
        mBookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mBookAuthor.setLines(1);
        mBookAuthor.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lpBookAuthor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 4-dip top margin separates the author from the name above it.
        lpBookAuthor.topMargin = AppUtils.dipToPixel(context, 4);
        authorLayout.addView(mBookAuthor,lpBookAuthor);

        divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.color_26222222));
        LayoutParams dividerLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The top margin of sidePadding (16 dip) supplies the space between the card and the line,
        // and the height of 1 is in pixels.
        dividerLP.topMargin = sidePadding;
        addView(divider, dividerLP);
    }

}
