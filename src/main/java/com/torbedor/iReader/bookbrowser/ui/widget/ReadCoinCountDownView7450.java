/*
 * Shows a small reading-reward widget in the reader. It has a text tip whose background is drawn a
 * second time, clipped to a fill that grows left to right as reading progress advances. A coin
 * icon sits beside it, and a "+N" label floats up and fades when coins are added. setMaxProgress
 * and setProgress set mProgressDegree, which dispatchDraw uses to clip that second background
 * pass, while onThemeChange and the isDark flag pick light or night drawables and colors. The
 * award label lives in a container added to the window's root FrameLayout on attach and is placed
 * from this view's window location, so addCoin only animates once the view is attached. Local
 * broadcasts, registered while the window is visible and unregistered when it is not, trigger
 * theme refreshes and a popup offering unclaimed coins. Taps open the login page or, when logged
 * in, a half-screen web task dialog, each logging an event with the book passed to setBookInfo.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.read.coin.i;
import com.torbedor.iReader.bookbrowser.util.r;
import com.torbedor.iReader.compat.bookbrowser.a;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.utils.WelfareMsgManager;

import java.util.HashMap;

public class ReadCoinCountDownView7450 extends AbsReadCoinCountDownView {


    private static final String TAG = "ReadCoinCountDownView7450";
    /**
     * Starting scale of the award label: initTvAward resets it to this value and animCoin grows it
     * to 1, so each award starts at 41.7% size.
     */
    private static final float sInitScale = 0.417F;
    /**
     * 86,400,000 ms, which fits in an int; showGoldCoin compares the time since the stored
     * timestamp against it.
     */
    public static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final int HOUR_MILLIS = 60 * 60 * 1000;
    /**
     * Set from r.isReadDarkBg in onThemeChange and initCoinCountDownPopWindow, and read by
     * dispatchDraw, the award color and the popup tint. It is still false when init first colors
     * the login tip.
     */
    boolean isDark;
    private String bookName;
    private String bookId;
    /**
     * Makes the exposure event in onWindowVisibilityChanged fire once per instance rather than on
     * every return to visible.
     */
    private boolean isShowEvent;
    /**
     * Fraction of mMaxProgress reached, set by setProgress; dispatchDraw draws the fill only when
     * it is above 0.
     */
    private float mProgressDegree;
    /**
     * 真实进度
     */
    private int mProgress;

    /**
     * Registered only while the window is visible; it calls onThemeChange when the theme-change
     * local broadcast arrives.
     */
    private BroadcastReceiver mReceiverThemeChange;
    /**
     * Registered together with the theme receiver; on a new-welfare broadcast it shows the
     * unclaimed-coin popup, but only while the view is attached.
     */
    private BroadcastReceiver mReceiver;
    private int mDp5;
    /**
     * Starts as r.dipToPixel(context, 22) and grows by small width increases in the layout
     * listener; it feeds mCoinMoveLength.
     */
    int mWidth;
    /**
     * 系统进度最大值
     */
    private int mMaxProgress;
    ImageView mIvCoin;
    /**
     * Holder of mTvAward that is added to the window root; it stays null until the view attaches
     * under a root FrameLayout, which is why addCoin and setTvAwardLayoutParams check it.
     */
    FrameLayout mTvAwardContainer;
    TextView mTvAward;
    int mDp4;
    /**
     * Upward travel of the award container, recomputed in onSizeChanged.
     */
    private float mCoinMoveLength;
    private TextView mTvSignTip;
    private ImageView mSignTipPopArrow;
    /**
     * Created by initCoinCountDownPopWindow the first time and reused afterwards; its content view
     * starts INVISIBLE.
     */
    PopupWindow mSignTipPopWindow;
    private TextView mTvLoginTips;
    private AnimatorSet mAnimatorSet;
    /**
     * Login state last seen by onResume, which only resizes the tip when this differs from the
     * current state; it starts false.
     */
    private boolean isLoginSuccess;
    OnOpenHalfTaskH5Listener onOpenHalfTaskH5Listener;
    /**
     * Running coin total shown as "N币"; setTodayGoldCoinCount sets it and addCoin adds to it.
     */
    private int mTodayGoldCoinCount;
    private Drawable mDrawableBg;
    private Drawable mDrawableBgDark;
    private int mLoopStokeWidth;
    private RectF mRectF;
    private Paint mPaint;
    /**
     * Hides the coin icon. init posts it 300,000 ms (five minutes) ahead, only for the gold icon,
     * and onDetachedFromWindow removes it.
     */
    private final Runnable mCoinIconRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIvCoin != null) {
                mIvCoin.setVisibility(View.GONE);
            }
        }
    };


    public ReadCoinCountDownView7450(@NonNull Context context) {
        this(context, null);
    }

    public ReadCoinCountDownView7450(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once per instance, after the superclass
     * constructor.
     */
    public ReadCoinCountDownView7450(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化聚合控件
     *
     * @param context
     */
    private void init(Context context) {


        // Opts the widget out of platform force-dark on API 29 and above; the widget colors itself
        // from the reader theme in onThemeChange.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            this.setForceDarkAllowed(false);
        }
        // Clears the willNotDraw flag that a FrameLayout sets by default, so this group takes the
        // normal draw path when preDraw invalidates it.
        setWillNotDraw(false);
        mDp4 = r.dipToPixel(context, 4);
        mDp5 = r.dipToPixel(context, 5);
        mWidth = r.dipToPixel(context, 22);
        mLoopStokeWidth = r.dipToPixel(getContext(), 2);
        mTvLoginTips = new TextView(context);
        mTvLoginTips.setId(R.id.id_award_text);
        mTvLoginTips.setText("登录阅读赚金币");
        mTvLoginTips.setGravity(Gravity.CENTER);
        mTvLoginTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        // isDark still holds its default false here, so the light color is used until
        // onThemeChange runs later in init.
        mTvLoginTips.setTextColor(isDark ? Color.parseColor("#26FCFCFC") : Color.parseColor("#A6222222"));
        mTvLoginTips.setMaxLines(1);
        mTvLoginTips.setSingleLine();
        // Logged-out size uses 84 + 10 = 94 as the width passed to r.dipToPixel2.
        // onWindowVisibilityChanged and onResume later switch the width to 52 or 100 according to
        // login state.
        FrameLayout.LayoutParams loginTipsParam = new FrameLayout.LayoutParams(r.dipToPixel2(84 + 10), r.dipToPixel2(16));
        loginTipsParam.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        loginTipsParam.leftMargin = r.dipToPixel2(16);

        mIvCoin = new ImageView(context);
        // The choice is also stored as a tag, so onThemeChange can keep the gold icon when the
        // theme changes.
        boolean showGoldCoin = showGoldCoin();
        mIvCoin.setImageResource(showGoldCoin ? R.drawable.icon_read_coin_count_down_gold : R.drawable.icon_read_coin_count_down);
        mIvCoin.setTag(R.id.id_show_gold_coin, showGoldCoin);
        FrameLayout.LayoutParams coinParam = new FrameLayout.LayoutParams(r.dipToPixel2(20), r.dipToPixel2(20));
        coinParam.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Only the gold icon is scheduled to disappear; the regular icon stays.
        if (showGoldCoin) {
            mIvCoin.postDelayed(mCoinIconRunnable, 300000);
        }
        View vClip = new View(context);
        vClip.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams clipParam = new FrameLayout.LayoutParams(mLoopStokeWidth, FrameLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParam.gravity = Gravity.CENTER;

        // The order of addView sets the z-order: the coin, aligned to the start edge, is drawn
        // over the start of the tip, which is inset by a 16-unit left margin.
        frameLayout.addView(mTvLoginTips, loginTipsParam);
        frameLayout.addView(mIvCoin, coinParam);
        frameLayout.addView(vClip, clipParam);
        addView(frameLayout, frameLayoutParam);


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Allocated once and reused by dispatchDraw as the clip rectangle, so drawing does not
        // allocate per frame.
        mRectF = new RectF();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out taps open the login page and logged-in taps open the task dialog;
                // each logs a click whose status is "login" or "reading_coin".
                if (!PluginRely.isLoginSuccess()) {
                    PluginRely.openLoginPage();
                    clickEvent("login");
                } else {
                    openHalfTaskH5();
                    clickEvent("reading_coin");
                }

            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int oldLeft, int oldTop, int oldRight, int oldBottom, int left, int top, int right, int bottom) {
                // Only growth in width is handled; an equal or smaller width returns early.
                if (right - left <= oldRight - oldLeft) {
                    return;
                }
                // The award label is re-anchored to the new bounds before mWidth is adjusted.
                setTvAwardLayoutParams();
                // Growth in pixels. For example, a width change from 100 to 106 gives 6; if that
                // is no larger than r.dipToPixel(context, 10), it is added to mWidth and a new
                // layout pass is requested.
                int width = right - left - oldRight + oldLeft;
                if (width <= r.dipToPixel(context, 10)) {
                    mWidth += width;
                    v.requestLayout();
                }
            }
        });
        // Applies the theme now that mIvCoin exists. The receivers below are only created here and
        // are registered later, in onWindowVisibilityChanged.
        onThemeChange();


        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // The isAttachedToWindow check keeps a detached view from showing the popup
                    // while its receiver is still registered.
                    if ("receive_welfare_new_msg".equals(action) && isAttachedToWindow()) {
                        WelfareMsgManager.WelfareMsgBean welfareMsgBean = WelfareMsgManager.getWelfareMsg();
                        showCoinCountDownPopWindow(welfareMsgBean);
                    }
                }
            }
        };
        mReceiverThemeChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if ("msg_read_theme_change".equals(action)) {
                        onThemeChange();
                    }
                }
            }
        };
        // Both tip backgrounds must be loaded before the first dispatchDraw, which draws one of
        // them unconditionally.
        initDrawable(context);

    }

    /**
     * Decides whether to show the gold icon, which happens only when one of the two r version
     * checks passes. With today's plus the current read time below 5, it returns true without
     * touching storage. Otherwise it returns true at most once per DAY_MILLIS, using a stored
     * timestamp. For example, a stamp of 0 or one older than a day gives true and stores the
     * current time, while a stamp 2 hours old gives false.
     */
    private boolean showGoldCoin() {
        boolean showGoldCoin = false;
        if (r.isVersionAbove7450000() || r.isRunningOnVivoAndVersionAbove7211030()) {
            // 阅读五分钟后不显示本地金币
            ReadTimeBean readTimeData = PluginRely.getReadTimeData();
            boolean readTimeLess5Min = false;
            // Null read-time data counts as not under the limit, so the daily timestamp decides.
            if (readTimeData != null) {
                int todayReadTime = readTimeData.getTodayReadTime();
                int curReadTime = readTimeData.getCurReadTime();
                readTimeLess5Min = todayReadTime + curReadTime < 5;
            }
            if (readTimeLess5Min) {
                showGoldCoin = true;
            } else {
                long hasShowGoldTimeStamp = SPHelperTemp.getInstance().getLong("hasShowGoldTimeStamp", 0);
                if (hasShowGoldTimeStamp == 0L || (System.currentTimeMillis() - hasShowGoldTimeStamp) > DAY_MILLIS) {
                    showGoldCoin = true;
                }
                // Because the stamp is written here, a second call within 24 hours, for example
                // from a new instance, returns false.
                if (showGoldCoin) {
                    SPHelperTemp.getInstance().setLong("hasShowGoldTimeStamp", System.currentTimeMillis());
                }
            }
        }
        return showGoldCoin;
    }

    private void initDrawable(Context context) {
        // Loads both drawables once; both passes in dispatchDraw share them and only reset their
        // bounds.
        mDrawableBg = context.getResources().getDrawable(R.drawable.bg_award_login_tips);
        mDrawableBgDark = context.getResources().getDrawable(R.drawable.bg_award_login_tips_night);
    }

    /**
     * Creates the award label once, under the root view when the root is a FrameLayout. It then
     * has r adjust the parent's top margin when the parent is a LinearLayout laid out with
     * FrameLayout params.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The "+N" award text sits on the window's root FrameLayout, placed by window coordinates.
        if (mTvAwardContainer == null && getRootView() instanceof FrameLayout) {
            // 12 sp, matching the 12 passed to r.spToPixel in mCoinMoveLength.
            mTvAward = new TextView(getContext());
            mTvAward.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTvAwardContainer = new FrameLayout(getContext());
            mTvAwardContainer.addView(mTvAward);
            ((FrameLayout) getRootView()).addView(mTvAwardContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Same parent check as in onConfigurationChanged and onResume, so the margin is redone
        // after attach, configuration change and resume.
        if (getParent() != null && getParent() instanceof LinearLayout && ((ViewGroup) getParent()).getLayoutParams() != null && ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            r.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) getParent(), layoutParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending icon hide so the runnable does not fire after detach. Reattaching
        // does not post it again, since only init posts it.
        if (mCoinIconRunnable != null && mIvCoin != null) {
            mIvCoin.removeCallbacks(mCoinIconRunnable);
        }
    }

    /**
     * Logs a click on the coin widget with the current book fields, passing cliResId as the
     * "status" extra.
     */
    final void clickEvent(String cliResId) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_key = bookName;
        mapData.page_name = bookId;
        mapData.cli_res_type = "coin_draw";
        mapData.station_uid = "19-201-306-402-501-c";
        HashMap ext = new HashMap<>();
        ext.put("status", cliResId);
        mapData.ext = ext;
        com.torbedor.iReader.bookbrowser.util.i.clickEvent(mapData, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputed on every size change: half of mWidth plus half of r.spToPixel's result for
        // the 12 sp label, with an r.dipToPixel term for 0 added between them.
        super.onSizeChanged(w, h, oldw, oldh);

        //金币移动长度
        mCoinMoveLength = mWidth * 1.0f / 2f + r.dipToPixel(getContext(), 0) + r.spToPixel(getContext(), 12) * 1.0f / 2f;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTvAwardContainer != null) {
            // Waits 200 ms after a configuration change before re-anchoring the label, so its
            // position is read from the new layout.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    //横竖屏重设 坐标
                    setTvAwardLayoutParams();
                }
            }, 200);
        }
        if (getParent() != null && getParent() instanceof LinearLayout && ((ViewGroup) getParent()).getLayoutParams() != null && ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            r.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) getParent(), layoutParams);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Each time the window becomes visible, both receivers are registered, the theme is
        // reapplied and the tip is resized by login state. When the window is hidden, the award
        // animation stops and both receivers are unregistered, so registration and unregistration
        // pair up across visibility changes.
        super.onWindowVisibilityChanged(visibility);
        LOG.I(TAG, "onWindowVisibilityChanged: " + visibility);
        if (visibility == VISIBLE) {
            IntentFilter intentFilter1 = new IntentFilter();
            intentFilter1.addAction("msg_read_theme_change");
            PluginRely.registerReceiverLocalBroadCast(mReceiverThemeChange, intentFilter1);
            onThemeChange();
            IntentFilter filter = new IntentFilter("receive_welfare_new_msg");
            PluginRely.registerReceiverLocalBroadCast(mReceiver, filter);
            if (!isShowEvent) {
                isShowEvent = true;
                EventMapData mapData = new EventMapData();
                mapData.page_type = "reading";
                mapData.page_key = bookName;
                mapData.page_name = bookId;
                mapData.cli_res_type = "expose";
                mapData.station_uid = "19-201-306-401-500-e";
                mapData.block_name = "coin";
                com.torbedor.iReader.bookbrowser.util.i.showEvent(mapData, true);
            }
            // Logged in: a 52-wide tip showing the running total, e.g. "35币". Logged out: a
            // 100-wide tip with the login prompt.
            if (PluginRely.isLoginSuccess()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTvLoginTips.getLayoutParams();
                layoutParams.width = r.dipToPixel2(52);
                layoutParams.height = r.dipToPixel2(16);
                mTvLoginTips.setLayoutParams(layoutParams);
                mTvLoginTips.setText(mTodayGoldCoinCount + "币");
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTvLoginTips.getLayoutParams();
                layoutParams.width = r.dipToPixel2(100);
                layoutParams.height = r.dipToPixel2(16);
                mTvLoginTips.setLayoutParams(layoutParams);
                mTvLoginTips.setText("登录阅读赚金币");
            }
        } else {
            // Stopping here keeps the award animation from running while the window is hidden.
            stopAwardAnim();
            PluginRely.unregisterReceiverLocalBroadCast(mReceiverThemeChange);
            PluginRely.unregisterReceiverLocalBroadCast(mReceiver);
        }
    }

    /**
     * 黑夜模式只有蒙层透明度区分，亮色、护眼根据Id区分
     */
    final void onThemeChange() {
        //read icon 处理
        if (mIvCoin != null) {
            // Nothing happens until mIvCoin exists; isDark is recomputed here for dispatchDraw and
            // the award colors.
            isDark = r.isReadDarkBg(getContext());

            RenderConfig renderConfig = PluginRely.getRenderConfig();
            int fontColor = renderConfig.getFontColor();
            int readTextNormal = renderConfig.getBgColor();

            // Dark themes keep the font color at full alpha and the background at 0.6; light
            // themes use 0.8 and 0.1.
            float fontConvAlpha = isDark ? 1.0f : 0.8f;
            float progressBgConvAlpha = isDark ? 0.6f : 0.1f;
            fontColor = r.getColorWithAlpha(fontConvAlpha, fontColor);
            readTextNormal = r.getColorWithAlpha(progressBgConvAlpha, readTextNormal);

            if (isDark) {
                // Dark with the gold icon: it is tinted with the 0.6-alpha background color
                // through SRC_ATOP. Dark without it: the night icon is used and any filter is
                // cleared.
                if (mIvCoin.getTag(R.id.id_show_gold_coin) instanceof Boolean && (boolean) mIvCoin.getTag(R.id.id_show_gold_coin)) {
                    mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down_gold);
                    mIvCoin.setColorFilter(readTextNormal, PorterDuff.Mode.SRC_ATOP);
                } else {
                    mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down_night);
                    mIvCoin.setColorFilter(null);
                }
            } else {

                if (mIvCoin.getTag(R.id.id_show_gold_coin) instanceof Boolean && (boolean) mIvCoin.getTag(R.id.id_show_gold_coin)) {
                    mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down_gold);
                } else {
                    mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down);
                }

                // Light themes clear the filter, so a tint left from a dark theme is removed.
                mIvCoin.setColorFilter(null);
            }
            // Only a visible tip is recolored.
            if (mTvLoginTips != null && mTvLoginTips.getVisibility() == VISIBLE) {
                mTvLoginTips.setTextColor(isDark ? Color.parseColor("#26FCFCFC") : Color.parseColor("#A6222222"));
            }
            // Redraws so dispatchDraw picks the drawable matching the new isDark.
            preDraw();
        }
    }

    /**
     * @param canvas 画布
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Uses the tip's laid-out bounds, so both background passes follow its current size and
        // margin.
        int left = mTvLoginTips.getLeft();
        int top = mTvLoginTips.getTop();
        int right = mTvLoginTips.getRight();
        int bottom = mTvLoginTips.getBottom();
        int measuredWidth = mTvLoginTips.getMeasuredWidth();
        if (isDark) {
            mDrawableBgDark.setBounds(left, top, right, bottom);
            mDrawableBgDark.draw(canvas);
        } else {
            mDrawableBg.setBounds(left, top, right, bottom);
            mDrawableBg.draw(canvas);
        }

        // Second pass clipped to the progress fraction. For example, measuredWidth 150, left 40
        // and degree 0.25 put the clip's right edge at 77.5, covering the first quarter of the
        // tip.
        if (mProgressDegree > 0) {
            float realRight = measuredWidth * mProgressDegree + left;
            mRectF.set(left, top, realRight, bottom);
            // save and restore limit the clip to this pass, so children drawn by
            // super.dispatchDraw are not clipped.
            canvas.save();
            canvas.clipRect(mRectF);
            if (isDark) {
                mDrawableBgDark.setBounds(left, top, right, bottom);
                mDrawableBgDark.draw(canvas);
            } else {
                mDrawableBg.setBounds(left, top, right, bottom);
                mDrawableBg.draw(canvas);
            }
            canvas.restore();
        }

        // Children (tip text and coin) are drawn last, above both background passes.
        super.dispatchDraw(canvas);
    }

    /**
     * Stores ten times the given maximum, so setProgress values use a scale ten times finer; e.g.
     * setMaxProgress(60) stores 600.
     */
    @Override
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress * 10;
    }

    @Override
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Clamps only from above and derives the fill fraction. With a maximum of 600, 150 gives 0.25
     * and 900 is stored as 600, giving 1.0; negative values are kept and fail dispatchDraw's > 0
     * test. With a maximum of 0, a positive value clamps to 0 and 0/0 gives NaN, which also draws
     * no fill.
     */
    @Override
    public void setProgress(int progress) {
        progress = progress > mMaxProgress ? mMaxProgress : progress;
        mProgress = progress;
        mProgressDegree = progress * 1.0f / mMaxProgress;
        preDraw();
    }


    @Override
    public int getProgress() {
        return mProgress;
    }

    /**
     * Does nothing until the award label exists, and nothing for values under 1. Otherwise it
     * shows "+coin", raises the total and the tip text, and resets and re-anchors the label. It
     * then posts the animation so the new layout params apply first. E.g. a total of 30 and
     * addCoin(5) show "+5" and "35币".
     */
    @Override
    public void addCoin(int coin) {
        LOG.D("ReadAwardManager", r.getStackTraceString("addCoin: " + coin));
        if (mTvAward != null && mTvAwardContainer != null) {
            if (coin >= 1) {
                mTvAward.setText("+" + coin);
                mTodayGoldCoinCount += coin;
                mTvLoginTips.setText(mTodayGoldCoinCount + "币");
                // Values are reset before every run, so repeated awards start again from alpha 0,
                // the initial scale and no translation. A running award animation is cancelled
                // first.
                stopAwardAnim();
                initTvAward();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvAward != null && mTvAwardContainer != null) {
                            animCoin();
                        }
                    }
                });
            }
        }
    }

    /**
     * 重置金币布局参数
     */
    private void initTvAward() {
        mTvAward.setAlpha(0f);
        mTvAward.setScaleX(sInitScale);
        mTvAward.setScaleY(sInitScale);
        // Dark themes use the same gold at 0x66 alpha.
        mTvAward.setTextColor(Color.parseColor(isDark ? "#66AB8127" : "#AB8127"));
        // Only the container's translation is reset: animCoin moves the container up while the
        // label itself fades and scales.
        mTvAwardContainer.setTranslationY(0);
        setTvAwardLayoutParams();
    }

    /**
     * Anchors the award container at this view's bottom-right corner in window coordinates, raised
     * by mDp4; these become margins inside the root FrameLayout. For example, a view at (300, 80)
     * sized 90 by 40 gives leftMargin 390 and topMargin 120 minus mDp4. Does nothing before the
     * container exists.
     */
    final void setTvAwardLayoutParams() {
        if (mTvAwardContainer != null) {
            int[] point = new int[2];
            getLocationInWindow(point);
            FrameLayout.LayoutParams tvAwardContainerParam = (FrameLayout.LayoutParams) mTvAwardContainer.getLayoutParams();
            if (tvAwardContainerParam.leftMargin != point[0] + getWidth() || tvAwardContainerParam.topMargin != point[1] + getHeight()) {
                tvAwardContainerParam.topMargin = point[1] + getHeight() - mDp4;
                tvAwardContainerParam.leftMargin = point[0] + getWidth();
                mTvAwardContainer.setLayoutParams(tvAwardContainerParam);
            }
        }
    }

    //金币飘窗效果
    final void animCoin() {
        // In phase: the label fades in over 150 ms while the container rises by mCoinMoveLength
        // and the label scales from sInitScale to 1 over 250 ms.
        ObjectAnimator animIn_1 = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 0f, 1f).setDuration(150);
        ObjectAnimator animIn_2 = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y, -mCoinMoveLength).setDuration(250);
        ObjectAnimator animIn_5 = ObjectAnimator.ofFloat(mTvAward, View.SCALE_X, sInitScale, 1f).setDuration(250);
        ObjectAnimator animIn_6 = ObjectAnimator.ofFloat(mTvAward, View.SCALE_Y, sInitScale, 1f).setDuration(250);

        // Out phase: the label fades out while the container rises a further mDp5, over 200 ms.
        ObjectAnimator animOut_1 = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 1f, 0f).setDuration(200);
        ObjectAnimator animOut_2 = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y, -mCoinMoveLength - mDp5).setDuration(200);

        AnimatorSet animIn = new AnimatorSet();
        animIn.setInterpolator(new DecelerateInterpolator());
        animIn.playTogether(animIn_1, animIn_2, animIn_5, animIn_6);

        AnimatorSet animOut = new AnimatorSet();
        animOut.setInterpolator(new DecelerateInterpolator());
        animOut.playTogether(animOut_1, animOut_2);
        // The start delay holds the label at full size for 200 ms; sequential play makes one run
        // about 250 + 200 + 200 = 650 ms.
        animOut.setStartDelay(200);

        // addCoin cancels the previous award's set before this one replaces mAnimatorSet.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playSequentially(animIn, animOut);
        mAnimatorSet.start();
    }

    /**
     * invalidate must run on the main thread, while postInvalidate queues the redraw from any
     * other thread, so setProgress and onThemeChange redraw whichever thread calls them.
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
        // Cancelling leaves the label at its current values; addCoin calls initTvAward after this
        // to reset them.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * Stops any award run and clears the fill by setting progress to 0, which gives degree 0 when
     * mMaxProgress is positive.
     */
    @Override
    public void release() {
        stopAwardAnim();

        setProgress(0);

    }


    public void showCoinCountDownPopWindow(WelfareMsgManager.WelfareMsgBean welfareMsgBean) {
        // Returns early for a null message or a non-positive amount. Otherwise it builds or
        // recolors the popup, wires the tip tap to close the popup, open the task dialog and log a
        // click, sets the styled text, and shows the popup below this view unless it is already
        // showing or the view is detached.
        if (welfareMsgBean == null || welfareMsgBean.readTaskAmount <= 0) {
            return;
        }
        initCoinCountDownPopWindow();
        mTvSignTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSingPop();
                openHalfTaskH5();

                EventMapData mapData = new EventMapData();
                mapData.page_type = "reading";
                mapData.page_key = bookName;
                mapData.page_name = bookId;
                mapData.cli_res_type = "click";
                mapData.cli_res_name = "coin_draw";
                mapData.station_uid = "19-201-306-402-501-c";
                com.torbedor.iReader.bookbrowser.util.i.clickEvent(mapData, true);
            }
        });
        // E.g. an amount of 20 gives "20金币待领取" (7 chars): chars 0 to 4, "20金币", are bold and
        // yellow, and the last 3, "待领取", are white. Dark themes use 0x66 alpha for both colors.
        String text = welfareMsgBean.readTaskAmount + "金币待领取";
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        // 金额加粗并高亮
        spannableBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(isDark ? "#66FFE48C" : "#FFE48C")), 0, text.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(isDark ? "#66FFFFFF" : "#FFFFFF")), text.length() - 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSignTip.setText(spannableBuilder);
        // Any failure while showing is logged and swallowed, so a broadcast cannot crash the
        // reader through this path.
        try {
            // The first time the arrow has not been laid out yet, so its left is still 0. The
            // popup is then shown with its content still INVISIBLE only so that it gets measured.
            // A showing popup ignores showAsDropDown, so the posted step dismisses it and shows
            // the visible tip through showSignPop.
            if (ViewCompat.isAttachedToWindow(ReadCoinCountDownView7450.this) && getWindowToken() != null && !mSignTipPopWindow.isShowing()) {
                //页面退出了坐标清0了 这里防止是坐标重新定位
                if (mSignTipPopArrow.getLeft() <= 0) {
                    mSignTipPopWindow.showAsDropDown(this);
                    ReadCoinCountDownView7450.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checks attachment, because the view may leave the window before
                            // the posted step runs.
                            if (isAttachedToWindow() && getWindowToken() != null && mSignTipPopWindow != null) {
                                mSignTipPopWindow.dismiss();
                                showSignPop(ReadCoinCountDownView7450.this);
                            }
                        }
                    });
                } else {
                    // The arrow is already laid out, so the content has been measured and the
                    // popup is shown directly.
                    showSignPop(this);
                }
            }
        } catch (Throwable e) {
            LOG.E("showCoinCountDownPopWindow22", e.getMessage());
        }
    }

    public void initCoinCountDownPopWindow() {
        // Builds the popup only once: an arrow above a padded tip, both tinted with the same dark
        // color when isDark. Later calls only reapply or clear that tint for the current isDark,
        // which is not recomputed on that path.
        if (mSignTipPopWindow == null || mSignTipPopArrow == null || mTvSignTip == null) {
            LinearLayout ll = new LinearLayout(getContext());
            r.setForceDarkAllowed(ll, false);
            ll.setOrientation(LinearLayout.VERTICAL);
            mSignTipPopArrow = new ImageView(getContext());
            mSignTipPopArrow.setImageResource(R.drawable.pop_tip_sign_arrow);
            isDark = r.isReadDarkBg(getContext());
            if (isDark) {
                mSignTipPopArrow.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            }
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER_HORIZONTAL;
            ll.addView(mSignTipPopArrow, llParam);

            mTvSignTip = new TextView(getContext());
            mTvSignTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            Drawable drawable = a.getDrawable(getContext(), R.drawable.bg_read_coin_count_down_pop);
            if (isDark) {
                // mutate gives this drawable its own state, so the tint does not reach other users
                // of the same resource.
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            }
            mTvSignTip.setBackgroundDrawable(drawable);
            mTvSignTip.setPadding(r.dipToPixel(getContext(), 6), r.dipToPixel(getContext(), 3), r.dipToPixel(getContext(), 6), r.dipToPixel(getContext(), 3));
            mTvSignTip.setIncludeFontPadding(false);
            ll.addView(mTvSignTip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Content starts INVISIBLE; showSignPop makes it visible before each real show.
            ll.setVisibility(INVISIBLE);

            mSignTipPopWindow = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background drawable, with focus and outside touches turned off, so the
            // popup neither takes focus nor reacts to touches outside it.
            mSignTipPopWindow.setBackgroundDrawable(new ColorDrawable(0));
            mSignTipPopWindow.setFocusable(false);
            mSignTipPopWindow.setOutsideTouchable(false);
        } else {
            // 已创建时按当前主题重设颜色
            Drawable background = mTvSignTip.getBackground();
            if (isDark) {
                background.mutate();
                background.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
                mSignTipPopArrow.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            } else {
                background.clearColorFilter();
                mSignTipPopArrow.clearColorFilter();
            }
        }
    }

    /**
     * The x offset places the popup's center r.dipToPixel2(10) past the anchor's start edge. yoff
     * is mDp5 / 3 with integer division, e.g. 14 / 3 = 4. The popup is refreshed and hidden 5 s
     * later, and each show logs an exposure event.
     */
    final void showSignPop(View targetView) {
        mSignTipPopWindow.getContentView().setVisibility(VISIBLE);
        int xoff = -(mSignTipPopWindow.getContentView().getMeasuredWidth() / 2) + r.dipToPixel2(10);
        int yoff = mDp5 / 3;

        // The gravity overload needs API 19 (KitKat); older devices use the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSignTipPopWindow.showAsDropDown(targetView, xoff, yoff, Gravity.START);
        } else {
            mSignTipPopWindow.showAsDropDown(targetView, xoff, yoff);
        }
        // The welfare message is cleared only once the popup is shown, not when the broadcast
        // arrives.
        WelfareMsgManager.clearWelfareMsg();

        targetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToWindow() && getWindowToken() != null && mSignTipPopWindow != null) {
                    mSignTipPopWindow.update();
                }
                hideSingPop();

            }
        }, 5000L);

        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_key = bookName;
        mapData.page_name = bookId;
        mapData.cli_res_type = "expose";
        mapData.station_uid = "19-201-306-402-500-e";
        mapData.block_name = "coin_draw";
        com.torbedor.iReader.bookbrowser.util.i.showEvent(mapData, true);
    }

    /**
     * Dismisses only a showing popup whose content is attached and has a window token, and
     * otherwise does nothing; exceptions are logged, not thrown. Called on tip tap, after 5 s, and
     * from onPause.
     */
    final void hideSingPop() {
        try {
            if (mSignTipPopWindow != null && mSignTipPopWindow.isShowing() && mSignTipPopWindow.getContentView() != null && ViewCompat.isAttachedToWindow(mSignTipPopWindow.getContentView()) && mSignTipPopWindow.getContentView().getWindowToken() != null) {
                mSignTipPopWindow.dismiss();
            }
        } catch (Throwable e) {
            LOG.E("hideSingPop", e.getMessage());
        }
    }

    /**
     * Dispatches on a command string from the bundle. A null bundle maps to an empty command,
     * which matches no case and returns null. The award-action command forwards its int and
     * returns null; the record query returns a bundle holding "param_boolean".
     */
    public Bundle transact(Bundle data, BackCallable callBack) {
        String clazzName = data == null ? "" : data.getString("transact_command", "");
        switch (clazzName) {
            case "command_readawardmanager_onreadawardaction":
                int onReadAwardAction = data.getInt("param_onreadawardaction");
                onReadAwardAction(onReadAwardAction, null);
                return null;

            case "command_readawardmanager_isstartrecord":
                Bundle bundle = new Bundle();
                boolean isStartRecord = isStartRecord();
                bundle.putBoolean("param_boolean", isStartRecord);
                return bundle;
        }
        return null;
    }

    /**
     * Resizes and retexts the tip only when the login state changed since the last call.
     * isLoginSuccess starts false, so a first resume while logged in applies the logged-in layout.
     * The parent margin is redone on every call.
     */
    public void onResume() {
        if (isLoginSuccess != PluginRely.isLoginSuccess()) {
            isLoginSuccess = PluginRely.isLoginSuccess();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTvLoginTips.getLayoutParams();
            if (isLoginSuccess) {
                layoutParams.width = r.dipToPixel2(52);
                layoutParams.height = r.dipToPixel2(16);
                mTvLoginTips.setLayoutParams(layoutParams);
                mTvLoginTips.setText(mTodayGoldCoinCount + "币");
            } else {
                layoutParams.width = r.dipToPixel2(100);
                layoutParams.height = r.dipToPixel2(16);
                mTvLoginTips.setLayoutParams(layoutParams);
                mTvLoginTips.setText("登录阅读赚金币");
            }

        }
        if (getParent() != null && getParent() instanceof LinearLayout && ((ViewGroup) getParent()).getLayoutParams() != null && ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            r.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) getParent(), layoutParams);
        }
    }

    /**
     * Hides the popup when paused.
     */
    public void onPause() {
        hideSingPop();
    }

    public void onDestroy() {
    }


    /**
     * The book fields are read only by the event logging in this class.
     */
    @Override
    public void setBookInfo(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    /**
     * Sets the base total without touching the tip text, which picks it up on the next visible
     * change, on a resume with a changed login state, or on an award.
     */
    @Override
    public void setTodayGoldCoinCount(int todayGoldCoinCount) {
        this.mTodayGoldCoinCount = todayGoldCoinCount;
    }

    /**
     * Callback passed to i.getInstance() with action 7 whenever action 2 is sent.
     */
    private i.a iReadAwardCallBack;

    @Override
    public void setOnReadAwardCallBack(i.a noReadAwardCallBack) {
        this.iReadAwardCallBack = noReadAwardCallBack;
    }

    public i.a getIReadAwardCallBack() {
        return iReadAwardCallBack;
    }

    /**
     * Action 2 with a callback set first sends action 7 with that callback. After that, every
     * action is forwarded with its param.
     */
    public void onReadAwardAction(int action, Object param) {
        if (2 == action && iReadAwardCallBack != null) {
            i.getInstance().onReadAwardAction(7, iReadAwardCallBack);
        }
        i.getInstance().onReadAwardAction(action, param);
    }

    public boolean isStartRecord() {
        return i.getInstance().isStartRecord();
    }

    @Override
    public void setOnOpenHalfTaskH5Listener(OnOpenHalfTaskH5Listener onOpenHalfTaskH5Listener) {
        this.onOpenHalfTaskH5Listener = onOpenHalfTaskH5Listener;
    }

    /**
     * Runs only when the r version check selected by r.isRunningInVivo passes; otherwise the tap
     * does nothing. It builds a white column with a 44-unit title bar whose title follows the page
     * title and whose close button closes the dialog, then a 1-pixel divider and a web view
     * filling the rest, and shows it as a half-screen dialog.
     */
    final void openHalfTaskH5() {
        if (r.isRunningInVivo() ? r.isVersionAbove72109() : r.isVersionAbove7410000()) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.WHITE);
            RelativeLayout titleView = new RelativeLayout(getContext());
            LinearLayout.LayoutParams titleViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, r.dipToPixel2(44));
            titleView.setBackgroundColor(Color.WHITE);

            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(getResources().getColor(R.color.item_h1_text_color));
            RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParam.leftMargin = r.dipToPixel2(20);
            titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
            titleView.addView(title, titleParam);

            ImageView close = new ImageView(getContext());
            close.setImageResource(R.drawable.ic_dialog_close);

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PluginRely.closeHalfH5Dialog();
                }
            });
            RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(r.dipToPixel2(21), r.dipToPixel2(21));
            closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParam.rightMargin = r.dipToPixel2(12);
            closeParam.addRule(RelativeLayout.CENTER_VERTICAL);
            close.setPadding(r.dipToPixel2(5), r.dipToPixel2(5), r.dipToPixel2(5), r.dipToPixel2(5));
            titleView.addView(close, closeParam);
            ll.addView(titleView, titleViewParam);

            View view = new View(getContext());
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setBackgroundResource(R.color.color_26222222);

            ll.addView(view, lineParams);
            CustomWebView customWebView = new CustomWebView(getContext());
            ll.addView(customWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            customWebView.init(new CustomWebView.OnProgressListener() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onReceiveTitle(String result) {
                    title.setText(result);
                }
            });
            customWebView.setmIsNeedShowProgress(false);
            String url = URL.appendURLParam(URL.URL_FREE_MODE_READ_TASK_PAGE);
            // The extra query pairs are appended with "&" to the result of URL.appendURLParam.
            url += "&pca=channel-visit&pk=client_ShfDe_Punch";
            customWebView.loadUrl(url);
            // Dialog show and dismiss map to the listener's onShow and onDestroy; with no listener
            // set, both are ignored.
            PluginRely.showHalfH5Dialog(getContext(), ll, new PluginRely.HalfHalfH5DialogCallBack() {
                @Override
                public void onShow() {
                    if (onOpenHalfTaskH5Listener != null) {
                        onOpenHalfTaskH5Listener.onShow();
                    }
                }

                @Override
                public void onDismiss() {
                    if (onOpenHalfTaskH5Listener != null) {
                        onOpenHalfTaskH5Listener.onDestroy();
                    }
                }
            });
        }
    }
}
