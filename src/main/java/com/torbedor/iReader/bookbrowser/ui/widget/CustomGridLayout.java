/*
 * Grid container that creates one child per adapter item and places the children left to right in
 * rows of equal-width cells. onMeasure fixes the column count and the horizontal gap in
 * COLUMN_NUMBER and mHspacing, and onLayout then reads them, so layout relies on a measure pass
 * having run first. Each row is as tall as its tallest child, and rows are separated by
 * mVerticalSpacing.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class CustomGridLayout extends ViewGroup {

    /**
     * Horizontal gap in pixels, derived in onMeasure from spacing scaled by the width over 1080;
     * with spacing 30 and a width of 720 it is 720*30/1080 = 20.
     */
    private int mHspacing;

    private int mVerticalSpacing;


    /**
     * Running height of the tallest child in the current row during onMeasure; it is reset to 0
     * after each full row.
     */
    private int mMaxChildHeight;

    /**
     * The columns in use: onMeasure sets this to the number from setColumnNumber, or to the child
     * count when there are fewer children.
     */
    protected int COLUMN_NUMBER=3;

    private int mColumnNumber=3;

    private BaseAdapter mAdapter;

    /**
     * Horizontal gap as set by setHSpacingPX, read against a 1080-wide layout rather than used as
     * is.
     */
    private int spacing;

    private Paint mPaintNight;

    OnItemClickListener mListener;

    private boolean isSupportNM = true;


    public CustomGridLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomGridLayout(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomGridLayout(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    public void setColumnNumber(int coloum){
        if(mColumnNumber!=coloum){
            mColumnNumber=coloum;
            requestLayout();
        }
    }

    public void setHSpacingPX(int pixel){
        spacing=pixel;
        requestLayout();
    }

    public void setVerticalSpacing(int pixel){
        mVerticalSpacing=pixel;
        requestLayout();
    }

    private void init(Context context){
        mPaintNight = new Paint();
        mPaintNight.setAntiAlias(true);
    }

    public void setAdapter(BaseAdapter baseAdapter){
        // Existing children are removed first, so calling this again rebuilds the grid; a null
        // adapter leaves it empty.
        removeAllViews();
        mAdapter=baseAdapter;
        if (mAdapter != null) {
            for(int i=0,len=mAdapter.getCount();i<len;i++){
                // Every view is created afresh, with no convertView to reuse and no parent passed.
                final View child = mAdapter.getView(i, null, null);
                final int position=i;
                child.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            // The position is the adapter index captured for this child, not its
                            // grid row or column.
                            mListener.onItemClick(child, position);
                        }
                    }
                });
                addView(child,i,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public BaseAdapter getAdapter(){
        return mAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getChildCount()==0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            final int widthSize=MeasureSpec.getSize(widthMeasureSpec);
            final int paddingLeft=getPaddingLeft();
            final int paddingTop=getPaddingTop();
            final int paddingRight=getPaddingRight();
            final int paddingBottom=getPaddingBottom();
            int heightOffSet=0;
            int childCount = getChildCount();
            // Fewer children than requested columns widen the cells: two children with three
            // columns set give two half-width cells.
            COLUMN_NUMBER = Math.min(childCount, mColumnNumber);
            mHspacing=widthSize * spacing/1080;
            mMaxChildHeight=0;
            for(int i=0;i<childCount;i++){
                View child=getChildAt(i);
                if(child.getVisibility()!=GONE){
                    // Example: width 1080, no padding, mHspacing 30 and three columns give (1080 -
                    // 60) / 3 = 340 per cell.
                    int previewWidth=(widthSize-paddingLeft-paddingRight-mHspacing*(COLUMN_NUMBER-1))/COLUMN_NUMBER;
                    child.measure(MeasureSpec.makeMeasureSpec(previewWidth,MeasureSpec.EXACTLY), heightMeasureSpec);
                    int height=getChildAt(i).getMeasuredHeight();
                    if(height>=mMaxChildHeight){
                        mMaxChildHeight=height;
                    }
                    // A full row adds its tallest child plus one vertical gap, and the check below
                    // adds a last partial row. Five children of height 100 in three columns add
                    // 100+v twice.
                    if((i+1)%COLUMN_NUMBER==0){
                        heightOffSet+=mMaxChildHeight+mVerticalSpacing;
                        mMaxChildHeight=0;
                    }
                    if (childCount%COLUMN_NUMBER!=0&&i==childCount-1){
                        heightOffSet+=mMaxChildHeight+mVerticalSpacing;
                    }
                }
            }
            // The last row's trailing gap is removed, so the five-child example gives 200 + v plus
            // padding.
            int totalHeight = heightOffSet + paddingTop + paddingBottom - mVerticalSpacing;
            setMeasuredDimension(widthSize, totalHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(getChildCount()==0){
        }else{
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int childCount = getChildCount();
            int rowMaxHeight=0;
            int prevRowMaxHeight=0;
            int childTop=paddingTop;
            for(int i=0;i<childCount;i++){
                View child=getChildAt(i);
                if(child.getVisibility()!=GONE){
                    // GONE children are skipped but keep their index, so the cells after them do
                    // not move up.
                    int row = i / COLUMN_NUMBER;
                    int col = i % COLUMN_NUMBER;
                    int maxHeightChildInOneRow;
                    if(col==0){
                        // a new row starts below the tallest child of the previous row
                        childTop+=rowMaxHeight;
                        maxHeightChildInOneRow=0;
                    }else{
                        maxHeightChildInOneRow=rowMaxHeight;
                        rowMaxHeight=prevRowMaxHeight;
                    }
                    int width = child.getMeasuredWidth();
                    int height=child.getMeasuredHeight();
                    if (height >= maxHeightChildInOneRow) {
                        maxHeightChildInOneRow = height;
                    }
                    // Cells are spaced by width plus gap: column 2 with width 340 and gap 30
                    // starts at 740 plus left padding.
                    int childLeft = col * (mHspacing + width)+paddingLeft;
                    int rowTop = (mVerticalSpacing+rowMaxHeight)*row+paddingTop;
                    // Children are top-aligned in their row. With row 0 heights of 100, 120 and 90
                    // and a gap of 10, row 1 starts 120 + 10 below the top padding.
                    child.layout(childLeft, mVerticalSpacing*row+childTop, childLeft + width, height+(row*mVerticalSpacing+childTop));
                    prevRowMaxHeight=rowMaxHeight;
                    // After each child, rowMaxHeight holds the tallest height seen so far in the
                    // current row, which the next column 0 adds to childTop.
                    rowMaxHeight=maxHeightChildInOneRow;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setSupportNightMode(boolean isSupport) {
        isSupportNM = isSupport;
    }

}
