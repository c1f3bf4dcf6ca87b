/*
 * Row layout for a book title line, with all views centred vertically. The book name sits at the
 * left with an optional tag view right after it, and optional rank and add-to-wishes views sit
 * against the right edge. onMeasure shrinks the book name to fit the width the right-side views
 * leave free, and onLayout positions the views by their ids, ignoring FrameLayout's own gravity. A
 * child with id id_tv_book_name must be present, since onMeasure reads it without a null check.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;

public class CustomLayout extends FrameLayout {

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int ChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Each child may take up to the full width and any height, so the row ends up as tall
            // as its tallest child; padding is not subtracted here.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(widthMeasureSpecSize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightMeasureSpecSize, MeasureSpec.UNSPECIFIED));//都放开
            ChildHeight = Math.max(ChildHeight, getChildAt(i).getMeasuredHeight());
        }

        TextView bookName = (TextView) findViewById(R.id.id_tv_book_name);

        View tvTagOperation = findViewById(R.id.tv_tag_operations);

        View tvRank = findViewById(R.id.tv_rank);

        View tvAddToWishes = findViewById(R.id.tv_add_to_wishes);

        // maxWidth is the room left for the book name after each visible right-side view's width
        // and both its margins. Example: in a width of 1000, wishes of 200 with margins 10 and 20
        // leave 770, rank of 100 with 10 and 10 leaves 650, and a tag of 80 with left margin 8
        // leaves 562.
        int maxWidth = widthMeasureSpecSize;

        if (tvAddToWishes != null && tvAddToWishes.getVisibility() != GONE) {

            FrameLayout.LayoutParams tvAddToWishesLP = (FrameLayout.LayoutParams) tvAddToWishes.getLayoutParams();

            int tvAddToWishesWidth = tvAddToWishes.getMeasuredWidth() + tvAddToWishesLP.leftMargin;

            int rightEdge = tvAddToWishesWidth + tvAddToWishesLP.rightMargin;

            maxWidth = widthMeasureSpecSize - rightEdge;
        }

        if (tvRank != null && tvRank.getVisibility() != GONE) {

            FrameLayout.LayoutParams tvRankLP = (FrameLayout.LayoutParams) tvRank.getLayoutParams();

            int tvRankWidth = tvRank.getMeasuredWidth() + tvRankLP.leftMargin;

            int rightEdge = tvRankWidth + tvRankLP.rightMargin;

            maxWidth -= rightEdge;
        }

        if (tvTagOperation != null && tvTagOperation.getVisibility() != GONE) {

            FrameLayout.LayoutParams tvTagOperationLP = (FrameLayout.LayoutParams) tvTagOperation.getLayoutParams();

            int tvTagOperationWidth = tvTagOperation.getMeasuredWidth() + tvTagOperationLP.leftMargin;

            int rightEdge = tvTagOperationWidth + tvTagOperationLP.rightMargin;

            maxWidth -= rightEdge;
        }

        // Only a name wider than the remaining room is remeasured, to exactly that width and the
        // row height; a narrower name keeps its measured size.
        if (bookName.getMeasuredWidth() > maxWidth) {
            bookName.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ChildHeight, MeasureSpec.EXACTLY));//修改宽度
        }

        // Width always equals the spec size, whatever its mode.
        setMeasuredDimension(widthMeasureSpecSize, ChildHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        TextView bookName = (TextView) findViewById(R.id.id_tv_book_name);

        View tvTagOperation = findViewById(R.id.tv_tag_operations);

        View tvRank = findViewById(R.id.tv_rank);

        View tvAddToWishes = findViewById(R.id.tv_add_to_wishes);


        int placeTop, placeRight, placeLeft, placeBottom;

        if (tvAddToWishes != null && tvAddToWishes.getVisibility() != GONE) {

            FrameLayout.LayoutParams tvAddToWishesLP = (FrameLayout.LayoutParams) tvAddToWishes.getLayoutParams();

            // Vertical centring: in a 60-high row, a 40-high view starts at 30 - 20 = 10.
            placeTop = (getMeasuredHeight() / 2) - (tvAddToWishes.getMeasuredHeight() / 2);

            // Here placeRight holds the left edge and placeLeft the right edge, as the argument
            // order of the layout call shows.
            placeRight = getMeasuredWidth() - getPaddingRight() - tvAddToWishes.getMeasuredWidth() - tvAddToWishesLP.rightMargin;

            placeBottom = placeTop + tvAddToWishes.getMeasuredHeight();

            placeLeft = placeRight + tvAddToWishes.getMeasuredWidth();

            tvAddToWishes.layout(placeRight, placeTop, placeLeft, placeBottom);
        }
        if (tvRank != null && tvRank.getVisibility() != GONE) {

            FrameLayout.LayoutParams tvRankLP = (FrameLayout.LayoutParams) tvRank.getLayoutParams();

            placeTop = (getMeasuredHeight() / 2) - (tvRank.getMeasuredHeight() / 2);

            // Rank is anchored to the right edge independently of tvAddToWishes, offset only by
            // its own rightMargin.
            placeRight = getMeasuredWidth() - getPaddingRight() - tvRank.getMeasuredWidth() - tvRankLP.rightMargin;

            placeBottom = placeTop + tvRank.getMeasuredHeight();

            placeLeft = placeRight + tvRank.getMeasuredWidth();

            tvRank.layout(placeRight, placeTop, placeLeft, placeBottom);
        }

        if (bookName != null && bookName.getVisibility() != GONE) {
            FrameLayout.LayoutParams bookNameLP = (FrameLayout.LayoutParams) bookName.getLayoutParams();

            placeTop = (getMeasuredHeight() / 2) - (bookName.getMeasuredHeight() / 2);

            // The name starts after the left padding and its left margin, at the width onMeasure
            // left for it.
            placeLeft = getPaddingLeft() + bookNameLP.leftMargin;

            placeRight = placeLeft + bookName.getMeasuredWidth();

            placeBottom = placeTop + bookName.getMeasuredHeight();

            bookName.layout(placeLeft, placeTop, placeRight, placeBottom);

            if (tvTagOperation != null && tvTagOperation.getVisibility() != GONE) {

                FrameLayout.LayoutParams tvTagOperationLP = (FrameLayout.LayoutParams) tvTagOperation.getLayoutParams();

                placeTop = (getMeasuredHeight() / 2) - (tvTagOperation.getMeasuredHeight() / 2);

                // The tag follows the name's right edge plus its own left margin.
                placeLeft = placeRight + tvTagOperationLP.leftMargin;

                placeRight = placeLeft + tvTagOperation.getMeasuredWidth();

                placeBottom = placeTop + tvTagOperation.getMeasuredHeight();

                // If the tag would run past the measured width, it is pinned flush to the right
                // edge instead. With width 500, a tag of 80 starting at 450 would end at 530, so
                // it goes to 420..500.
                if (tvTagOperation.getMeasuredWidth() + placeLeft <= getMeasuredWidth()) {
                    tvTagOperation.layout(placeLeft, placeTop, placeRight, placeBottom);
                } else {
                    placeRight = getMeasuredWidth();

                    placeLeft = getMeasuredWidth() - tvTagOperation.getMeasuredWidth();

                    tvTagOperation.layout(placeLeft, placeTop, placeRight, placeBottom);
                }

            }
        }
    }
}
