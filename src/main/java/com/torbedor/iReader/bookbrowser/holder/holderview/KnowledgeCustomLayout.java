/*
 * Builds, entirely in code, a vertical list item for a knowledge entry: a title row, a content row
 * and a 1-pixel divider. The title row is a RelativeLayout in which the more icon is pinned right
 * and the bold single-line title fills the width up to it. The content row does the same for a
 * three-line text and a right-hand image that starts GONE. Views are public fields so a holder can
 * fill and toggle them after construction.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.MultiShapeView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;

public class KnowledgeCustomLayout extends LinearLayout {

    public TextView mDictTitle;//标题
    public TextView mDictContent;//内容
    public MultiShapeView mRightImage;//右侧图片（可能为空）
    public View mDivider;//下面的横线
    public RelativeLayout mTitleLayout;
    public RelativeLayout mContentLayout;
    /**
     * Static, so every instance shares it, and each construction rewrites it with the 30-dip pixel
     * value for its context. It is used as the item's top padding and as the content row's bottom
     * padding.
     */
    public static int mPaddingTB;
    public ImageView mIconMore;

    private int sidePadding;
    private int iconMargin;

    public KnowledgeCustomLayout(Context context) {
        this(context, null);
    }

    public KnowledgeCustomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeCustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        sidePadding = AppUtils.dipToPixel(context, 16);
        mPaddingTB = AppUtils.dipToPixel(context, 30);
        iconMargin = AppUtils.dipToPixel(context, 8);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(AppUtils.getItemBackground());

        // There is no bottom padding here because the bottom gap comes from the content row's own
        // padding, so the divider sits flush with the item's bottom edge.
        setPadding(sidePadding, mPaddingTB, sidePadding, 0);

        mTitleLayout = new RelativeLayout(context);
        addView(mTitleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIconMore = new ImageView(context);
        mIconMore.setId(R.id.id_chapter_item_title_more);
        mIconMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mIconMore.setImageResource(R.drawable.icon_knowledge_more);

        // The icon box is sidePadding square (16 dip), reusing that value as a size, and the left
        // margin keeps 8 dip between the icon and the title.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(sidePadding, sidePadding);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayoutParams.leftMargin = iconMargin;
        mTitleLayout.addView(mIconMore, iconLayoutParams);

        mDictTitle = new TextView(context);
        mDictTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDictTitle.setTextColor(context.getResources().getColor(R.color.color_222222));
        mDictTitle.getPaint().setFakeBoldText(true);
        mDictTitle.setMaxLines(1);
        mDictTitle.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF needs the icon's id to be set first. With MATCH_PARENT width the title fills
        // everything from the parent's left edge up to the icon, and long text is cut with an
        // ellipsis at the end.
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, mIconMore.getId());
        mTitleLayout.addView(mDictTitle, titleLayoutParams);

        //下面内容区布局
        mContentLayout = new RelativeLayout(context);
        mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The 8 dip above the text separates it from the title row, and the 30 dip below mirrors
        // the item's top padding.
        mContentLayout.setPadding(0, iconMargin, 0, mPaddingTB);
        LayoutParams layoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mContentLayout, layoutLP);

        mRightImage = new MultiShapeView(context);
        mRightImage.setId(R.id.id_knowledge_right_image);
        mRightImage.setShape(1);
        mRightImage.setBgDrawable(getResources().getDrawable(R.drawable.icon_knowledge_default));
        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(AppUtils
                .dipToPixel(context, 60), AppUtils.dipToPixel(context, 48));
        imageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLP.leftMargin = sidePadding;
        mContentLayout.addView(mRightImage, imageLP);
        // Hidden until a holder has an image to show. mDictContent is laid out to its left, so
        // showing it narrows the text column by 60 dip plus its 16-dip left margin.
        mRightImage.setVisibility(View.GONE);

        mDictContent = new TextView(context);
        mDictContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mDictContent.setTextColor(context.getResources().getColor(R.color.color_A6101010));
        mDictContent.setMaxLines(3);
        mDictContent.setLineSpacing(0, 1.2f);
        mDictContent.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams tvContentLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tvContentLP.addRule(RelativeLayout.LEFT_OF, mRightImage.getId());
        mContentLayout.addView(mDictContent, tvContentLP);

        mDivider = new View(context);
        mDivider.setBackgroundColor(context.getResources().getColor(R.color.color_26222222));
        // A height of 1 is raw pixels, not dip, so the line stays one pixel thick on every screen
        // density.
        LayoutParams dividerLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        addView(mDivider, dividerLP);
    }

}
