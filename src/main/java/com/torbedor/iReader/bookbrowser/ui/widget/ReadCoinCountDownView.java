/*
 * Draws a circular reading-progress ring around a coin icon, floats a "+N" label above it when
 * coins are added, and shows a tip popup when a welfare broadcast reports pending coins.
 * setMaxProgress and setProgress turn progress into a sweep angle, which onDraw paints as a gold
 * arc followed by a background arc. The award label sits in a container added to the window's root
 * FrameLayout on attach. It is moved to this view's window position on layout, on configuration
 * change and on each addCoin. Receivers are registered while the window is visible, and the isDark
 * theme flag drives the ring, icon, label and popup colors.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.read.coin.ReadAwardManager;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.compat.bookbrowser.BookBrowserCompat;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.utils.WelfareMsgManager;

import java.util.HashMap;

/**
 * 阅读获赠 - 阅读币倒计时的View
 */
public class ReadCoinCountDownView extends AbsReadCoinCountDownView {
    private static final String TAG = "ReadCoinCountDownView";
    /**
     * Starting scale of the award label; animCoin repeats this value as a literal 0.417f, so both
     * places must change together.
     */
    private static final float sInitScale = 0.417F;
    private ImageView mIvCoin;
    /**
     * Stays null unless onAttachedToWindow found a FrameLayout root; addCoin returns early while
     * it is null.
     */
    TextView mTvAward;
    FrameLayout mTvAwardContainer;
    private AnimatorSet mAnimatorSet;//动画
    private Paint mBgPaint;
    private Paint mFgPaint;
    /**
     * Holds ten times the value given to setMaxProgress, so progress is counted in tenths;
     * setMaxProgress(60) stores 600.
     */
    private int mMaxProgress;
    private int mProgress;
    private RectF mRectF;
    /**
     * Sweep of the gold arc in degrees, derived in setProgress from mProgress / mMaxProgress *
     * 360.
     */
    private float mProgressDegree;
    private ImageView mSignTipPopArrow;
    private TextView mTvSignTip;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mReceiverThemeChange;
    /**
     * Base diameter in pixels (22dp), used for the icon size and the label's rise distance.
     */
    int mWidth;
    private int mLoopStokeWidth;
    private int mDp5;
    /**
     * Set in onSizeChanged; animCoin moves the label container up by this amount, then 5dp more.
     */
    private float mCoinMoveLength;//阅读币移动距离
    private boolean isShowEvent;

    public ReadCoinCountDownView(@NonNull Context context) {
        this(context, null);
    }

    public ReadCoinCountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadCoinCountDownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //解决黑夜模式强制反色的问题
            setForceDarkAllowed(false);
        }
        // A ViewGroup skips onDraw by default; without this call the progress ring would never be
        // painted.
        setWillNotDraw(false);
        mDp5 = AppUtils.dipToPixel(context, 5);
        mWidth = AppUtils.dipToPixel(context, 22);
        mLoopStokeWidth = AppUtils.dipToPixel(getContext(), 2);
        //带有阅读币的倒计时圆灰色背景
        mIvCoin = new ImageView(context);
        mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down);
        // The icon is the diameter minus one stroke on each side, so the ring fits around it: 22dp
        // - 2 * 2dp = 18dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWidth - mLoopStokeWidth * 2, mWidth - mLoopStokeWidth * 2);
        layoutParams.gravity = Gravity.CENTER;
        addView(mIvCoin, layoutParams);
        //金币
        mFgPaint = new Paint();
        mFgPaint.setAntiAlias(true);
        mFgPaint.setStyle(Paint.Style.STROKE);
        mFgPaint.setStrokeWidth(mLoopStokeWidth);
        mFgPaint.setColor(Color.parseColor("#FFCE66"));
        // The background paint copies the stroke style and width; only its color differs, set just
        // below.
        mBgPaint = new Paint(mFgPaint);
        // isDark still has its default false during construction, so these are the light colors
        // until onThemeChange runs a few lines later.
        mFgPaint.setColor(isDark ? Color.parseColor("#66FFCE66") : Color.parseColor("#FFCE66"));
        mBgPaint.setColor(isDark ? Color.parseColor("#1AFFFFFF") : Color.parseColor("#1A000000"));
        mRectF = new RectF();
        //点击打开阅读任务半屏页
        setOnClickListener(new CoinClickListener(this));
        // Any layout change may move this view, so the floating label container is realigned to
        // the new window position.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mTvAwardContainer != null) {
                    setTvAwardLayoutParams();
                }
            }
        });
        // Reads the real reading background so icon and paints match the current theme from the
        // first draw.
        onThemeChange();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent1) {
                // A null message means nothing is pending, and no popup is shown.
                WelfareMsgManager.WelfareMsgBean welfareMsgBean = WelfareMsgManager.checkWelfareMsg();
                if (welfareMsgBean == null) {
                    return;
                }
                showCoinCountDownPopWindow(welfareMsgBean);
            }
        };
        mReceiverThemeChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent1) {
                onThemeChange();
            }
        };
    }

    /**
     * Sends a click event with a login status; this class passes "logon_yes", "logon_not" or
     * "logon_sus".
     */
    void clickEvent(String status) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_key = bookName;
        mapData.page_name = bookId;
        mapData.cli_res_type = "coin_draw";
        mapData.station_uid = "19-201-306-402-501-c";
        HashMap<String, String> map = new HashMap<>();
        map.put("status", status);
        mapData.ext = map;
        EventReporter.clickEvent(mapData, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //金币飘窗挂在窗口的根布局上，按窗口坐标摆放
        if (mTvAwardContainer == null && getRootView() instanceof FrameLayout) {
            mTvAward = new TextView(getContext());
            mTvAward.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTvAwardContainer = new FrameLayout(getContext());
            mTvAwardContainer.addView(mTvAward);
            ((FrameLayout) getRootView()).addView(mTvAwardContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the arc rect by half the stroke so the stroke's outer edge stays inside the view;
        // a 2dp stroke gives a 1dp inset.
        float v = mLoopStokeWidth * 1.0f / 2;
        mRectF.set(v, v, w - v, h - v);
        // Rise distance is half the diameter plus half a 12sp text line; at density 2 with font
        // scale 1, 44 / 2 + 0 + 24 / 2 = 34 pixels.
        mCoinMoveLength = mWidth * 1.0f / 2 + AppUtils.dipToPixel(getContext(), 0) + AppUtils.spToPixel(getContext(), 12) * 1.0f / 2;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //适配横竖屏切换，重新布局一下位置
        if (mTvAwardContainer != null) {
            // The 200ms delay lets the rotated layout settle before the window location is read
            // again.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTvAwardLayoutParams();
                }
            }, 200);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LOG.I(TAG, "onWindowVisibilityChanged: " + visibility);
        // Receivers are registered every time the window becomes visible and unregistered in the
        // else branch, so each registration is paired with a removal.
        if (visibility == View.VISIBLE) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("msg_read_theme_change");
            PluginRely.registerReceiverLocalBroadCast(mReceiverThemeChange, filter);
            // Re-reads the theme on becoming visible, because theme broadcasts sent while hidden
            // were not received.
            onThemeChange();
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("receive_welfare_new_msg");
            PluginRely.registerReceiverLocalBroadCast(mReceiver, filter1);
            if (!isShowEvent) {
                isShowEvent = true;
            }
        } else {
            //不可见停止动画
            stopAwardAnim();
            PluginRely.unregisterReceiverLocalBroadCast(mReceiverThemeChange);
            PluginRely.unregisterReceiverLocalBroadCast(mReceiver);
        }
    }

    boolean isDark;

    //去动态变色
    void onThemeChange() {
        if (mIvCoin != null) {
            isDark = AppUtils.isReadDarkBg(getContext());
            mIvCoin.setImageResource(isDark ? R.drawable.icon_read_coin_count_down_night : R.drawable.icon_read_coin_count_down);
            mFgPaint.setColor(isDark ? Color.parseColor("#66FFCE66") : Color.parseColor("#FFCE66"));
            mBgPaint.setColor(isDark ? Color.parseColor("#1AFFFFFF") : Color.parseColor("#1A000000"));
            preDraw();
        }
    }

    /**
     * 倒计时圆环自己画一下
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //已读的进度金色，没读的背景色
        if (mProgressDegree > 0) {
            canvas.drawArc(mRectF, -90, mProgressDegree, false, mFgPaint);
        }
        canvas.drawArc(mRectF, -90 + mProgressDegree, 360 - mProgressDegree, false, mBgPaint);
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        // Scales by ten so progress can be set in tenths of the caller's unit.
        mMaxProgress = maxProgress * 10;
    }

    @Override
    public int getMaxProgress() {
        return mMaxProgress;
    }

    @Override
    public void setProgress(int progress) {
        // Values above the maximum are clamped; values below zero are stored as given.
        mProgress = progress > mMaxProgress ? mMaxProgress : progress;
        // With max 600 and progress 150, the sweep is 150 / 600 * 360 = 90 degrees.
        mProgressDegree = mProgress * 1.0f / mMaxProgress * 360;
        preDraw();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setTodayGoldCoinCount(int value) {
    }

    @Override
    public void addCoin(int coin) {
        LOG.D("ReadAwardManager", AppUtils.getStackTraceString("addCoin: " + coin));
        // Does nothing before the label exists or for zero and negative amounts.
        if (mTvAward == null || mTvAwardContainer == null || coin < 1) {
            return;
        }
        mTvAward.setText("+" + coin);//重新赋值
        // Cancels any running float so two animations never drive the same label.
        stopAwardAnim();//停止上一次的上浮动画
        initTvAward();
        // Posted so the layout params set in initTvAward apply before the animation starts.
        post(new Runnable() {
            @Override
            public void run() {
                animCoin();//上浮动画
            }
        });
    }

    /**
     * 重置金币飘窗的初始状态
     */
    private void initTvAward() {
        // Resets alpha, scale, color and translation so every float starts from the same state,
        // even after a cancelled run.
        mTvAward.setAlpha(0f);//初始透明度
        mTvAward.setScaleX(sInitScale);//初始缩放比例
        mTvAward.setScaleY(sInitScale);
        mTvAward.setTextColor(Color.parseColor(isDark ? "#66AB8127" : "#AB8127"));
        mTvAwardContainer.setTranslationY(0);//初始Container移动距离
        setTvAwardLayoutParams();
    }

    //布置金币飘窗位置
    void setTvAwardLayoutParams() {
        if (mTvAwardContainer != null) {
            final int[] locationOnScreen = new int[2];
            // Window coordinates are used because the label container is a child of the window's
            // root FrameLayout, not of this view.
            getLocationInWindow(locationOnScreen);
            //布局为FrameLayout，一直变相处理相对金币的位置
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTvAwardContainer.getLayoutParams();
            // The params are reassigned only when the position changed, which avoids a layout
            // request on every layout pass.
            if (lp.leftMargin != locationOnScreen[0] || lp.topMargin != locationOnScreen[1]) {
                lp.leftMargin = locationOnScreen[0];
                lp.topMargin = locationOnScreen[1];
                mTvAwardContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * 金币上浮动画
     * 先出，后上飘
     */
    void animCoin() {
        //先渐显出现
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 0f, 1f);
        // The first set lasts 250ms: fade-in over 150ms while the label scales to full size and
        // rises by mCoinMoveLength.
        alphaAnim.setDuration(150);
        //上移
        ObjectAnimator transAndAlphaAnim = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y, -mCoinMoveLength);
        transAndAlphaAnim.setDuration(250);
        //缩放scaleX
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mTvAward, View.SCALE_X, 0.417f, 1f);
        scaleXAnim.setDuration(250);
        //缩放scaleY
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mTvAward, View.SCALE_Y, 0.417f, 1f);
        scaleYAnim.setDuration(250);
        //渐隐消失
        ObjectAnimator alphaAnimEnd = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 1f, 0f);
        alphaAnimEnd.setDuration(200);
        //继续上移
        ObjectAnimator transAndAlphaAnimEnd = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y, -mCoinMoveLength - mDp5);
        transAndAlphaAnimEnd.setDuration(200);

        AnimatorSet translateSet = new AnimatorSet();
        // An interpolator set on an AnimatorSet applies to every child animator in it.
        translateSet.setInterpolator(new DecelerateInterpolator());
        translateSet.playTogether(alphaAnim, transAndAlphaAnim, scaleXAnim, scaleYAnim);

        AnimatorSet translateEndSet = new AnimatorSet();
        translateEndSet.setInterpolator(new DecelerateInterpolator());
        translateEndSet.playTogether(alphaAnimEnd, transAndAlphaAnimEnd);
        translateEndSet.setStartDelay(200);

        mAnimatorSet = new AnimatorSet();
        // Kept in mAnimatorSet so stopAwardAnim can cancel the whole sequence.
        mAnimatorSet.playSequentially(translateSet, translateEndSet);
        mAnimatorSet.start();
    }

    /**
     * invalidate may only be called on the main thread; from any other thread the redraw is posted
     * instead.
     */
    private void preDraw() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void stopAwardAnim() {
        if (mAnimatorSet != null) {
            // Cancelling leaves the label at whatever alpha it had reached; initTvAward resets it
            // before the next float.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override
    public void release() {
        stopAwardAnim();
        // Clears the ring back to empty through the normal redraw path.
        setProgress(0);
    }

    @Override
    public void showTips(String tip) {
    }

    public void showCoinCountDownPopWindow(WelfareMsgManager.WelfareMsgBean welfareMsgBean) {
        if (welfareMsgBean == null) {
            return;
        }
        // A zero or negative pending amount shows no popup.
        if ((welfareMsgBean.readTaskAmount <= 0)) {
            return;
        }
        initCoinCountDownPopWindow();
        mTvSignTip.setOnClickListener(new SignTipClickListener(this, welfareMsgBean));
        // The number is followed by a fixed three-character tail. For amount 50 the text has 7
        // characters: the bold yellow span covers 0 to 4 and the white span covers 4 to 7.
        String getNumCoin = welfareMsgBean.readTaskAmount + "金币待领取";
        SpannableStringBuilder builder = new SpannableStringBuilder(getNumCoin);
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        builder.setSpan(style, 0, getNumCoin.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(isDark ? "#66FFE48C" : "#FFE48C"));
        builder.setSpan(span, 0, getNumCoin.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor(isDark ? "#66FFFFFF" : "#FFFFFF"));
        builder.setSpan(span1, getNumCoin.length() - 3, getNumCoin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSignTip.setText(builder);
        try {
            //已挂到窗口上才能弹出
            if (ViewCompat.isAttachedToWindow(this)) {
                IBinder wt = getWindowToken();
                if (wt != null) {
                    // A popup that is already showing is left as it is, so repeated broadcasts do
                    // not stack popups.
                    if (!mSignTipPopWindow.isShowing()) {
                        // A left edge of 0 means the popup content has not been laid out yet, so
                        // the arrow position used by showSignPop is unknown. The popup is first
                        // shown while its content is still invisible, and the positioned show
                        // follows in a posted step. A showing popup ignores showAsDropDown, so
                        // that step dismisses it first.
                        if (mSignTipPopArrow.getLeft() <= 0) {
                            mSignTipPopWindow.showAsDropDown(this);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mSignTipPopWindow.dismiss();
                                    showSignPop(ReadCoinCountDownView.this);
                                }
                            });
                        } else {
                            showSignPop(this);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            LOG.E("showCoinCountDownPopWindow22", throwable.getMessage());
        }
    }

    /**
     * Built lazily by initCoinCountDownPopWindow and reused; later calls only recolor it.
     */
    PopupWindow mSignTipPopWindow;

    /**
     * 初始化弹窗和箭头
     */
    public void initCoinCountDownPopWindow() {
        //处理切换带动主题时弹窗的背景色
        if (mSignTipPopWindow != null && mSignTipPopArrow != null && mTvSignTip != null) {
            Drawable drawable = mTvSignTip.getBackground();
            if (isDark) {
                // mutate gives this view its own drawable state, so the color filter does not
                // spread to other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
                mSignTipPopArrow.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.clearColorFilter();
                mSignTipPopArrow.clearColorFilter();
            }
        } else {
            LinearLayout linearLayout = new LinearLayout(getContext());
            AppUtils.setForceDarkAllowed(linearLayout, false);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            mSignTipPopArrow = new ImageView(getContext());
            mSignTipPopArrow.setImageResource(R.drawable.pop_tip_sign_arrow);
            // The theme is read here too, because the popup can be built from a broadcast before
            // any other theme update.
            isDark = AppUtils.isReadDarkBg(getContext());
            if (isDark) {
                mSignTipPopArrow.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            }
            LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowLayoutParams.gravity = Gravity.RIGHT;
            arrowLayoutParams.rightMargin = AppUtils.dipToPixel(getContext(), 16);
            linearLayout.addView(mSignTipPopArrow, arrowLayoutParams);
            mTvSignTip = new TextView(getContext());
            mTvSignTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            Drawable drawable = BookBrowserCompat.getDrawable(getContext(), R.drawable.bg_read_coin_count_down_pop);
            if (isDark) {
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            }
            mTvSignTip.setBackgroundDrawable(drawable);
            mTvSignTip.setPadding(AppUtils.dipToPixel(getContext(), 6), AppUtils.dipToPixel(getContext(), 3), AppUtils.dipToPixel(getContext(), 6), AppUtils.dipToPixel(getContext(), 3));
            mTvSignTip.setIncludeFontPadding(false);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(mTvSignTip, textLayoutParams);
            // The content starts invisible, so the first show used only to lay it out is never
            // seen; showSignPop makes it visible.
            linearLayout.setVisibility(View.INVISIBLE);
            mSignTipPopWindow = new PopupWindow(linearLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mSignTipPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not focusable and not touchable outside, so the reading page keeps receiving touches
            // while the tip is up.
            mSignTipPopWindow.setFocusable(false);
            mSignTipPopWindow.setOutsideTouchable(false);
        }
    }

    void showSignPop(View v) {
        mSignTipPopWindow.getContentView().setVisibility(View.VISIBLE);
        // Shifts the popup left so the arrow's center lines up with the anchor's center. With the
        // arrow at 100..120 and a 44-pixel anchor, x = -(110 - 22) = -88.
        int x = -((mSignTipPopArrow.getLeft() + mSignTipPopArrow.getRight()) / 2 - v.getWidth() / 2);
        // Integer division: with mDp5 of 10 pixels the gap below the anchor is 3 pixels.
        int y = mDp5 / 3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSignTipPopWindow.showAsDropDown(v, x, y, Gravity.START);
        } else {
            mSignTipPopWindow.showAsDropDown(v, x, y);
        }
        //清除福利消息
        WelfareMsgManager.clearWelfareMsg();
        //3秒后自动隐藏
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSingPop();
            }
        }, 3000);
        // Reports an exposure event each time the tip is actually shown.
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_key = bookName;
        mapData.page_name = bookId;
        mapData.cli_res_type = "expose";
        mapData.station_uid = "19-201-306-402-500-e";
        mapData.block_name = "coin_draw";
        EventReporter.showEvent(mapData, true);

    }

    /**
     * Safe to call when the popup was never built or is hidden; it dismisses only while attached
     * with a window token, and any error is logged.
     */
    void hideSingPop() {
        try {
            if (mSignTipPopWindow != null && mSignTipPopWindow.isShowing()) {
                if (mSignTipPopWindow.getContentView() != null) {
                    //已挂到窗口上才能关闭
                    if (ViewCompat.isAttachedToWindow(mSignTipPopWindow.getContentView())) {
                        IBinder wt = mSignTipPopWindow.getContentView().getWindowToken();
                        if (wt != null) {
                            mSignTipPopWindow.dismiss();
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            LOG.E("hideSingPop", throwable.getMessage());
        }
    }

    /**
     * Dispatches a command named by the bundle's "transact_command" string. A null bundle maps to
     * the empty string and returns null; only the isstartrecord command returns a bundle.
     */
    public Bundle transact(Bundle bundle, BackCallable backCallable) {
        String msg = bundle == null ? "" : bundle.getString("transact_command");
        Bundle result = null;
        switch (msg) {
            case "command_readawardmanager_onreadawardaction":
                onReadAwardAction(bundle.getInt("param_onreadawardaction"), null);
                break;
            case "command_readawardmanager_isstartrecord":
                result = new Bundle();
                result.putBoolean("param_boolean", isStartRecord());
                break;
        }
        return result;
    }

    public void onResume() {
    }

    public void onPause() {
        // Hides the tip when the page goes to the background, so it does not stay over another
        // screen.
        hideSingPop();//退到后台时隐藏弹窗
    }

    /**
     * Forwards to the ReadAwardManager singleton; this view keeps no award state of its own.
     */
    public void onReadAwardAction(int action, Object obj) {
        ReadAwardManager.getInstance().onReadAwardAction(action, obj);
    }

    public boolean isStartRecord() {
        return ReadAwardManager.getInstance().isStartRecord();
    }

    public void onDestroy() {
    }

    private String bookId;
    private String bookName;

    @Override
    public void setBookInfo(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    @Override
    public void setOnReadAwardCallBack(ReadAwardManager.ReadAwardCallback callBack) {

    }

    /**
     * Told onOpen by the click listeners before the half-screen page opens, and onClose from the
     * dialog's dismiss runnable.
     */
    AbsReadCoinCountDownView.OnOpenHalfTaskH5Listener onOpenHalfTaskH5Listener;

    @Override
    public void setOnOpenHalfTaskH5Listener(AbsReadCoinCountDownView.OnOpenHalfTaskH5Listener onOpenHalfTaskH5Listener) {
        this.onOpenHalfTaskH5Listener = onOpenHalfTaskH5Listener;
    }

    /**
     * The field and the setter above use the interface from AbsReadCoinCountDownView, not this
     * nested one.
     */
    public interface OnOpenHalfTaskH5Listener {
        void onOpen();

        void onClose();
    }

    /**
     * Builds the half-screen dialog content: a 44dp header with title and close button, a
     * one-pixel divider, then a web view filling the rest. When the version check fails, nothing
     * is shown.
     */
    void openHalfTaskH5() {
        //版本判断，vivo渠道单独判断
        boolean isVersionSupported = AppUtils.isRunningInVivo() ? AppUtils.isVersionAbove72109() : AppUtils.isVersionAbove7410000();
        if (isVersionSupported) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPixel2(44));
            relativeLayout.setBackgroundColor(Color.WHITE);
            TextView title = new TextView(getContext());
            title.setText("阅读奖励");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(getResources().getColor(R.color.item_h1_text_color));
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tlp.leftMargin = AppUtils.dipToPixel2(20);
            tlp.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayout.addView(title, tlp);
            ImageView close = new ImageView(getContext());
            close.setImageResource(R.drawable.ic_dialog_close);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // inQuickClick filters repeated taps. Closing the dialog runs the dismiss
                    // runnable below, which notifies the listener.
                    if (!PluginRely.inQuickClick()) {
                        PluginRely.closeHalfH5Dialog();
                    }
                }
            });
            RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            clp.width = AppUtils.dipToPixel2(21);
            clp.height = AppUtils.dipToPixel2(21);
            clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clp.rightMargin = AppUtils.dipToPixel2(12);
            clp.addRule(RelativeLayout.CENTER_VERTICAL);
            close.setPadding(AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5));
            relativeLayout.addView(close, clp);
            linearLayout.addView(relativeLayout, rlp);
            View line = new View(getContext());
            // The divider is one pixel high at any density, not one dp.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            line.setBackgroundResource(R.color.color_26222222);
            linearLayout.addView(line, llp);
            CustomWebView h5WebView = new CustomWebView(getContext());
            linearLayout.addView(h5WebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            h5WebView.init(new OnWebViewEventListener() {
                @Override
                public void onWebViewEvent(CustomWebView view, int type, Object msg) {

                }
            });
            h5WebView.setmIsNeedShowProgress(false);
            // The task page URL gets the app's common parameters, then fixed query parameters.
            String url = URL.appendURLParam(URL.URL_FREE_MODE_READ_TASK_PAGE) + "&pca=channel-visit&pk=client_ShfDe_Punch";
            h5WebView.loadUrl(url);
            // The runnable runs when the dialog is dismissed, whether by the close button or
            // otherwise, and reports onClose.
            PluginRely.showHalfH5Dialog(getContext(), linearLayout, new Runnable() {
                @Override
                public void run() {
                    if (onOpenHalfTaskH5Listener != null) {
                        onOpenHalfTaskH5Listener.onClose();
                    }
                }
            });
        }
    }

    /**
     * Static nested class holding an explicit reference to the view.
     */
    private static class CoinClickListener implements View.OnClickListener {
        final ReadCoinCountDownView countDownView;

        CoinClickListener(ReadCoinCountDownView countDownView) {
            this.countDownView = countDownView;
        }

        public void onClick(View v) {
            // A net type of -1 is treated as no network: only a toast is shown.
            if (PluginRely.getNetType() == -1) {
                PluginRely.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u7a0d\u540e\u91cd\u8bd5");
            } else if (PluginRely.isLoginSuccess()) {
                if (this.countDownView.onOpenHalfTaskH5Listener != null) {
                    this.countDownView.onOpenHalfTaskH5Listener.onOpen();
                }
                this.countDownView.openHalfTaskH5();
                this.countDownView.clickEvent("logon_yes");
            } else {
                this.countDownView.clickEvent("logon_not");
                // The context cast requires the view to have been created with an Activity
                // context, otherwise it throws ClassCastException.
                PluginRely.login((Activity) this.countDownView.getContext(), new LoginSuccessReporter(this));
            }
        }
    }

    /**
     * Passed to PluginRely.login as its callback; it only reports "logon_sus" and does not open
     * the task page.
     */
    private static class LoginSuccessReporter implements Runnable {
        final CoinClickListener listener;

        LoginSuccessReporter(CoinClickListener clickListener) {
            this.listener = clickListener;
        }

        public void run() {
            this.listener.countDownView.clickEvent("logon_sus");
        }
    }

    /**
     * Handles taps on the tip text and holds the message shown in it, so that message can be
     * reported as read.
     */
    private static class SignTipClickListener implements View.OnClickListener {
        final ReadCoinCountDownView countDownView;
        final WelfareMsgManager.WelfareMsgBean welfareMsgBean;

        SignTipClickListener(ReadCoinCountDownView countDownView, WelfareMsgManager.WelfareMsgBean welfareMsgBean) {
            this.countDownView = countDownView;
            this.welfareMsgBean = welfareMsgBean;
        }

        public void onClick(View v) {
            if (PluginRely.getNetType() == -1) {
                PluginRely.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u7a0d\u540e\u91cd\u8bd5");
                return;
            }
            // Hides the tip and clears the message before opening the page, so the tip does not
            // stay over the dialog.
            this.countDownView.hideSingPop();
            WelfareMsgManager.clearWelfareMsg();
            // Marks this message as read, even if the user must log in first.
            WelfareMsgManager.reportHasReadMsg(this.welfareMsgBean);
            if (PluginRely.isLoginSuccess()) {
                if (this.countDownView.onOpenHalfTaskH5Listener != null) {
                    this.countDownView.onOpenHalfTaskH5Listener.onOpen();
                }
                this.countDownView.openHalfTaskH5();
                return;
            }
            // No success callback is passed here, so after logging in the user has to tap again to
            // open the page.
            PluginRely.login((Activity) this.countDownView.getContext());
        }
    }
}
