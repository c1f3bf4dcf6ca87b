/*
 * A full-size placeholder that first shows a centered loading animation and, when handleEmptyView
 * gets a non-success state, swaps it for a centered tip text, while a success state hides the
 * whole group. The tip layout's click handler reads the state that handleEmptyView stored. Only in
 * the network-error state does a tap hide the tip, restart the animation and call the registered
 * IReFetchDataListener. The next result must then go through handleEmptyView again to replace the
 * animation.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.util.AppUtils;

public class EmptyViewGroup extends RelativeLayout {


	/**
	 * 一般情况
	 */
    public static final int EMPTY_VIEW_STATE_SUCCESS = 0;
    /**
     * 网络出错了
     */
	public static final int EMPTY_VIEW_STATE_NET_ERROR = 1;
	/**
	 * 网络良好，但数据为空
	 */
	public static final int EMPTY_VIEW_STATE_NO_DATA = 2;
	


    /**
     * Starts at 0, which equals EMPTY_VIEW_STATE_SUCCESS, so taps on the tip do nothing until
     * handleEmptyView sets the network-error state.
     */
    int mState ;
    /*** 空视图的文字显示 */
    public TextView mTips;
    private LinearLayout mTipLayout;
 
    public BallProgressBar mLoadingBall;
    IReFetchDataListener mReFetchListener;
    private String mBgColor = "#fcfcfc";

	public EmptyViewGroup(Context context) {
		this(context,null);
	}
	public EmptyViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public EmptyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
 


    private void init(Context context){
    	int interval = AppUtils.dipToPixel(context, 15);
    	
    	int topPadding = AppUtils.dipToPixel(context, 150);
    	
    	int ballMarginTop  = AppUtils.dipToPixel(context, 100);
    	
    	//View中心
	    this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    //view中间加载动画
	    mLoadingBall = new BallProgressBar(context);
	    mLoadingBall.setMaxRadius(7);
	    mLoadingBall.setMinRadius(3);
	    mLoadingBall.setmDistance(10);
	    // The ball fills the group and is added after the tip layout, so it is drawn above it.
	    mLoadingBall.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    ((LayoutParams)mLoadingBall.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    
	    
	    //view中央TextView
	    mTips = new TextView(context);
	    mTips.setTextSize(14);
	    mTips.setTextColor(Color.parseColor("#7f818181"));
	    // The params are LinearLayout ones because mTips sits inside mTipLayout, and the margin
	    // casts below depend on that type.
	    mTips.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	    ((LinearLayout.LayoutParams)mTips.getLayoutParams()).topMargin = interval;
	    ((LinearLayout.LayoutParams)mTips.getLayoutParams()).bottomMargin = interval;
	    //view中央TextView

	    mTipLayout =  new LinearLayout(getContext());
	    mTipLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    mTipLayout.setOrientation(LinearLayout.VERTICAL);
	    mTipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    mTipLayout.addView(mTips);
	    ((LayoutParams)mTipLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    this.addView(mTipLayout);
	    
	    this.addView(mLoadingBall);
	    
	    // The loading state is the initial display, and the tip layout is also visible but has no
	    // text yet.
	    mLoadingBall.setVisibility(VISIBLE);
	    mLoadingBall.startBallAnimation();
	    
	    mTipLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mState == EMPTY_VIEW_STATE_NET_ERROR){//用户点击重试
					v.setVisibility(View.GONE);
					mLoadingBall.setVisibility(VISIBLE);
					mLoadingBall.startBallAnimation();
					// The listener is optional, and without one the animation runs until
					// handleEmptyView is called.
					if(mReFetchListener != null){
						mReFetchListener.reFetchData();
					}
				}
			}
		});
    }

    public void handleEmptyView(int state , String tips){
    	this.mState = state;
    	// Every state except 0 takes this branch, for example 1, 2 or an unlisted 5.
    	if(state ==  EMPTY_VIEW_STATE_NO_DATA || state != EMPTY_VIEW_STATE_SUCCESS ){
	    	if(mTipLayout != null){
	    		mTipLayout.setVisibility(VISIBLE);
	    	}
	    	if(mLoadingBall != null){
	    		mLoadingBall.setVisibility(View.INVISIBLE);
	    		mLoadingBall.stopBallAnimation();
	    	}
	    	// An earlier success state may have hidden the group, so it is shown again here.
	    	setVisibility(View.VISIBLE);
	    	if (mTips != null) {
				mTips.setVisibility(View.VISIBLE);
				mTips.setText(tips);
			}
		}else{
			setVisibility(View.GONE);
		}
    }
    
    public void setReFetchListener(IReFetchDataListener mReFetchListener) {
    	this.mReFetchListener = mReFetchListener;
    }
    
    /**
     * Called when the user taps the tip in the network-error state.
     */
    public interface IReFetchDataListener {
    	void reFetchData();
    }
}
