/*
 * Builds a single-row list item for a video entry: a padded RelativeLayout with a bold one-line
 * title on the left and a thumbnail on the right, topped by a play icon of the same size, followed
 * by an inset 1-pixel divider. The three content views are public fields for a holder to fill.
 * Unlike in KnowledgeCustomLayout, the image is visible from the start.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.MultiShapeView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;

public class KnowledgeOnePointVideoLayout extends LinearLayout {

    public MultiShapeView mImage;
    public TextView mTitle;
    public ImageView mVideoIcon;
    /**
     * Static, so every instance shares it, and each construction rewrites it with the 30-dip pixel
     * value. Here it pads the content row at top and bottom.
     */
    public static int mPaddingTB;
    private int sidePadding;


    public KnowledgeOnePointVideoLayout(Context context) {
        this(context, null);
    }

    public KnowledgeOnePointVideoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeOnePointVideoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(AppUtils.getItemBackground());

        sidePadding = AppUtils.dipToPixel(context, 16);
        mPaddingTB = AppUtils.dipToPixel(context, 30);

        RelativeLayout contentLayout = new RelativeLayout(context);
        // The padding is on the content row rather than on this outer layout, which lets the
        // divider below be sized independently.
        contentLayout.setPadding(sidePadding, mPaddingTB, sidePadding, mPaddingTB);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.color_26222222));
        LayoutParams dividerLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The outer layout has no padding, so these margins inset the line by 16 dip on each side
        // to line up with the content.
        dividerLP.leftMargin = sidePadding;
        dividerLP.rightMargin = sidePadding;
        addView(divider, dividerLP);

        mImage = new MultiShapeView(context);
        mImage.setId(R.id.id_knowledge_right_image);
        mImage.setShape(1);
        mImage.setBgDrawable(getResources().getDrawable(R.drawable.icon_knowledge_default));
        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(AppUtils
                .dipToPixel(context, 60), AppUtils.dipToPixel(context, 48));
        imageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLP.addRule(RelativeLayout.CENTER_VERTICAL);
        imageLP.leftMargin = sidePadding;
        contentLayout.addView(mImage, imageLP);

        mVideoIcon = new ImageView(context);
        mVideoIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mVideoIcon.setImageResource(R.drawable.icon_video_play);
        // The play icon uses the same 60 by 48 dip box and the same right and center rules as the
        // thumbnail, so with CENTER_INSIDE it sits centered over it. Because it is added after the
        // image, it is drawn on top.
        RelativeLayout.LayoutParams videoIconLayout = new RelativeLayout.LayoutParams(AppUtils
                .dipToPixel(context, 60), AppUtils.dipToPixel(context, 48));
        videoIconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoIconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(mVideoIcon, videoIconLayout);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setTextColor(context.getResources().getColor(R.color.color_222222));
        mTitle.getPaint().setFakeBoldText(true);
        mTitle.setMaxLines(1);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The play icon has no id, so the title is anchored to mImage, which occupies the same
        // box. The title then takes the width left of the thumbnail and its 16-dip margin.
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, mImage.getId());
        contentLayout.addView(mTitle, titleLayoutParams);
    }

}
