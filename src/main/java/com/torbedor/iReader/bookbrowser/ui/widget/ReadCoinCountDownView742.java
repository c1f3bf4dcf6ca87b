/*
 * Draws a reading-reward coin widget: a coin icon over a label showing today's coin count, a
 * stroked arc around the coin for reading progress, a floating "+N" text that rises above the
 * widget when coins are added, and a popup tip announcing unclaimed task coins. setMaxProgress and
 * setProgress turn progress into a fraction that dispatchDraw draws as the arc. addCoin raises the
 * daily total and starts the float animation, which needs the award views built in
 * onAttachedToWindow. While the window is visible the view listens for local broadcasts about
 * theme changes and new welfare messages, and it unregisters them when the window is hidden. A tap
 * reports a click event and may open a half-height web dialog, and read-award commands are
 * forwarded to ReadAwardManager.getInstance().
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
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
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.utils.WelfareMsgManager;

public class ReadCoinCountDownView742 extends AbsReadCoinCountDownView {
    private final static String TAG = "ReadCoinCountDownView7450";

    /**
     * Starting scale of the "+N" text; initTvAward sets it and animCoin grows it from here to 1.
     */
    private final static float sInitScale = 0.417f;

    /**
     * 86,400,000 and 3,600,000 ms; both fit in an int.
     */
    public final static int DAY_MILLIS = 24 * 60 * 60 * 1000;
    public final static int HOUR_MILLIS = 60 * 60 * 1000;

    ImageView mIvCoin;
    FrameLayout mTvAwardContainer;
    TextView mTvAward;
    /**
     * Starts at 22dp in pixels and is replaced by the laid-out width whenever that width changes;
     * onSizeChanged reads it to compute mCoinMoveLength.
     */
    int mWidth;
    /**
     * 4dp in pixels, subtracted from the award container's top margin so the "+N" text starts
     * slightly above the widget's bottom edge.
     */
    int mDp4;
    private int mDp5;
    private RectF mRectF;
    private int mProgress;
    /**
     * Holds ten times the value given to setMaxProgress, so it is on the same scale as mProgress.
     */
    private int mMaxProgress;
    private AnimatorSet mAnimatorSet;
    /**
     * Upward distance, in pixels, that the award container travels in the first animation phase;
     * the second phase adds mDp5 more.
     */
    private float mCoinMoveLength;
    private Paint mPaint;
    /**
     * Share of the arc to draw, mProgress / mMaxProgress; dispatchDraw skips the arc unless it is
     * above 0.
     */
    private float mProgressFraction;
    private TextView mTvLoginTips;
    /**
     * Shows the popup tip for the current welfare message; registered only while the window is
     * visible.
     */
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mReceiverThemeChange;
    private String bookId;
    private String bookName;

    private Drawable mDrawableBg;
    private Drawable mDrawableBgDark;

    /**
     * Login state seen by the last onResume; the label is rewritten only when PluginRely reports a
     * different state.
     */
    private boolean isLoginSuccess;
    private Paint mFgPaint;
    /**
     * 3.5dp in pixels; used as the arc's stroke width and as the width of the invisible spacer
     * view.
     */
    private int mLoopStokeWidth;
    private RectF mFgRectF;

    private ImageView mSignTipPopArrow;
    private TextView mTvSignTip;
    PopupWindow mSignTipPopWindow;
    private ReadAwardManager.ReadAwardCallback iReadAwardCallBack;
    private boolean isShowEvent;
    /**
     * Set by onThemeChange and initCoinCountDownPopWindow. init reads it before the first
     * onThemeChange, while it is still false, so onThemeChange re-applies the arc and label colors
     * afterwards.
     */
    boolean isDark;

    public ReadCoinCountDownView742(@NonNull Context context) {
        this(context, null);
    }

    public ReadCoinCountDownView742(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadCoinCountDownView742(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the children in code: a FrameLayout holding the count label, the 20dp coin icon at
     * its start edge and an invisible stroke-wide spacer. It then sets up the paints, tap handling
     * and layout tracking, and creates the two broadcast receivers, which are registered only in
     * onWindowVisibilityChanged.
     */
    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later this keeps the system's forced dark mode from recoloring the
            // widget; dark styling comes from onThemeChange instead.
            setForceDarkAllowed(false);
        }
        // View groups set the will-not-draw flag by default; clearing it lets onDraw run.
        setWillNotDraw(false);
        mDp4 = AppUtils.dipToPixel(context, 4);
        mDp5 = AppUtils.dipToPixel(context, 5);
        mWidth = AppUtils.dipToPixel(context, 22);

        mLoopStokeWidth = AppUtils.dipToPixel(getContext(), 3.5f);
        mFgPaint = new Paint();
        mFgPaint.setAntiAlias(true);
        mFgPaint.setStyle(Paint.Style.STROKE);
        mFgPaint.setStrokeWidth(mLoopStokeWidth);
        mFgPaint.setColor(isDark ? Color.parseColor("#66FFCE66") : Color.parseColor("#FFFFCE66"));
        mFgRectF = new RectF();

        mTvLoginTips = new TextView(context);
        mTvLoginTips.setId(R.id.id_award_text);
        mTvLoginTips.setText("登录阅读赚金币");
        mTvLoginTips.setGravity(Gravity.CENTER);
        mTvLoginTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTipsColor();
        mTvLoginTips.setMaxLines(1);
        mTvLoginTips.setSingleLine();

        FrameLayout.LayoutParams loginLayoutParams = new FrameLayout.LayoutParams(AppUtils.dipToPixel2(94)
                , AppUtils.dipToPixel2(16));
        loginLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        // The 16dp start margin puts the label's start under the 20dp coin, which is added after
        // it and so overlaps and is drawn over the label's first 4dp.
        loginLayoutParams.leftMargin = AppUtils.dipToPixel2(16);

        mIvCoin = new ImageView(context);
        mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down);
        mIvCoin.setTag(R.id.id_show_gold_coin, false);

        FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(AppUtils.dipToPixel2(20)
                , AppUtils.dipToPixel2(20));
        ivLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;

        View view = new View(context);
        view.setVisibility(View.INVISIBLE);
        // The spacer is as wide as the arc stroke and wraps its height; it stays invisible.
        FrameLayout.LayoutParams signParams = new FrameLayout.LayoutParams(mLoopStokeWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(mTvLoginTips, loginLayoutParams);
        frameLayout.addView(mIvCoin, ivLayoutParams);
        frameLayout.addView(view, signParams);
        addView(frameLayout, frameLayoutParams);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mRectF = new RectF();
        // Order on tap: the click event is reported, then the listener's onOpen runs, then
        // openHalfTaskH5 builds and shows the dialog if its version check passes.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent("点击金币挂件");
                if (onOpenHalfTaskH5Listener != null) {
                    onOpenHalfTaskH5Listener.onOpen();
                }
                openHalfTaskH5();
            }
        });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Skips layouts where the view has no width or height yet, which happen before it
                // has been measured.
                if (right - left == 0 || bottom - top == 0) {
                    return;
                }

                // Recomputes the move distance only when the width actually changes; an unchanged
                // width returns early.
                if (mWidth != right - left) {
                    mWidth = right - left;
                } else {
                    return;
                }
                // Half of 22dp plus half of the 12sp text size; at density 2 and font scale 1 that
                // is 44/2 + 0 + 24/2 = 34px.
                mCoinMoveLength = AppUtils.dipToPixel(context, 22) * 1.0f / 2 + AppUtils.dipToPixel(context , 0)
                        + AppUtils.spToPixel(getContext(), 12) * 1.0f / 2;
            }
        });
        // Applies the current theme right away, because the theme receiver is not registered until
        // the window becomes visible.
        onThemeChange();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the latest message from WelfareMsgManager; showCoinCountDownPopWindow
                // ignores it when it is null or has no positive amount.
                showCoinCountDownPopWindow(WelfareMsgManager.getWelfareMsgBean());
            }
        };
        mReceiverThemeChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onThemeChange();
            }
        };
        initDrawable(context);
    }

    /**
     * Chooses the label text color from isDark; does nothing if the label has not been created.
     */
    private void setTipsColor() {
        if (mTvLoginTips != null) {
            mTvLoginTips.setTextColor(isDark ? Color.parseColor("#26FCFCFC") : Color.parseColor("#94663B"));
        }
    }


    /**
     * Loads both backgrounds up front so dispatchDraw only switches between them; dispatchDraw
     * draws one of them without a null check, so this must run from init.
     */
    private void initDrawable(Context context) {
        mDrawableBg = context.getResources().getDrawable(R.drawable.bg_award_login_tips);
        mDrawableBgDark = context.getResources().getDrawable(R.drawable.bg_award_login_tips_night);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The "+N" award text sits on the window's root FrameLayout, placed by window coordinates.
        if (mTvAwardContainer == null && getRootView() instanceof FrameLayout) {
            mTvAward = new TextView(getContext());
            mTvAward.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTvAwardContainer = new FrameLayout(getContext());
            mTvAwardContainer.addView(mTvAward);
            ((FrameLayout) getRootView()).addView(mTvAwardContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // When the parent is a LinearLayout sized by FrameLayout params, AppUtils adjusts the
        // parent's top margin for the screen shape; onConfigurationChanged and onResume repeat the
        // same check.
        if (getParent() != null && getParent() instanceof LinearLayout &&
                ((ViewGroup) getParent()).getLayoutParams() != null &&
                ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) getParent(), layoutParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending posts of mCoinIconRunnable queued on the coin icon, so they do not run
        // after detach.
        if (mCoinIconRunnable != null && mIvCoin != null) {
            mIvCoin.removeCallbacks(mCoinIconRunnable);
        }
    }


    private final Runnable mCoinIconRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Sends a reading-page click record to EventReporter, filled with the book id and name last
     * given to setBookInfo; the passed blockName is not put into the record.
     */
    final void clickEvent(String blockName) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = bookId;
        data.page_name = bookName;
        data.cli_res_type = "icon";
        data.cli_res_name = "点击金币挂件";
        data.station_uid = "S161786514469910";
        data.block_name = "coin";
        EventReporter.clickEvent(data, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same formula as the layout listener, but using mWidth. For example, a width of 100px and
        // a 12sp size of 24px give 50 + 0 + 12 = 62px.
        mCoinMoveLength = mWidth * 1.0f / 2 + AppUtils.dipToPixel(getContext(), 0)
                + AppUtils.spToPixel(getContext(), 12) * 1.0f / 2;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTvAwardContainer != null) {
            // The 200 ms delay gives the new configuration time to be laid out before
            // setTvAwardLayoutParams reads the window position.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTvAwardLayoutParams();
                }
            }, 200);
        }
        if (getParent() != null && getParent() instanceof LinearLayout &&
                ((ViewGroup) getParent()).getLayoutParams() != null &&
                ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) getParent(), layoutParams);
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LOG.I(TAG, "onWindowVisibilityChanged: " + visibility);
        // VISIBLE registers both receivers and refreshes the theme. Any other visibility cancels
        // the award animation and unregisters both, so each registration is paired with an
        // unregistration when the window is hidden.
        if (visibility == View.VISIBLE) {
            final IntentFilter themeFilter = new IntentFilter();
            themeFilter.addAction("msg_read_theme_change");
            PluginRely.registerReceiverLocalBroadCast(mReceiverThemeChange, themeFilter);
            onThemeChange();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("receive_welfare_new_msg");
            PluginRely.registerReceiverLocalBroadCast(mReceiver, filter);
            if (!isShowEvent) {
                isShowEvent = true;
            }
            // Shrinks the label from the 94dp set in init to 52dp x 16dp and shows the stored
            // daily count followed by the coin suffix.
            FrameLayout.LayoutParams loginLayoutParams = (FrameLayout.LayoutParams) mTvLoginTips.getLayoutParams();
            loginLayoutParams.width = AppUtils.dipToPixel2(52);
            loginLayoutParams.height = AppUtils.dipToPixel2(16);
            mTvLoginTips.setLayoutParams(loginLayoutParams);
            mTvLoginTips.setText(mTodayGoldCoinCount + "币");
        } else {
            stopAwardAnim();
            PluginRely.unregisterReceiverLocalBroadCast(mReceiverThemeChange);
            PluginRely.unregisterReceiverLocalBroadCast(mReceiver);
        }
    }


    /**
     * Reads dark mode from AppUtils.isReadDarkBg and re-applies the coin alpha (0.65 dark, 1
     * light), the label color and the arc color. The mIvCoin check makes it do nothing if the
     * views are not built yet.
     */
    final void onThemeChange() {
        if (mIvCoin != null) {
            isDark = AppUtils.isReadDarkBg(getContext());
            RenderConfig renderConfig = PluginRely.getRenderConfig();
            int foreGroundColor = renderConfig.getFontColor();
            int backGroundColor = renderConfig.getBgColor();
            float foreGroundAlpha = isDark ? 1f : 0.8f;
            float bgAlpha = isDark ? 0.6f : 0.1f;

            int fColor = AppUtils.getColorWithAlpha(foreGroundAlpha, foreGroundColor);

            int bgColor = AppUtils.getColorWithAlpha(bgAlpha, backGroundColor);
            if (isDark) {
                mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down);
                mIvCoin.setColorFilter(null);
                mIvCoin.setAlpha(0.65f);
            } else {
                mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down);
                mIvCoin.setColorFilter(null);
                mIvCoin.setAlpha(1f);
            }
            if (mTvLoginTips != null && mTvLoginTips.getVisibility() == VISIBLE) {
                setTipsColor();
            }
            // The dark arc color carries an alpha of 0x66 (about 40%), so the arc is dimmer on
            // dark backgrounds.
            mFgPaint.setColor(isDark ? Color.parseColor("#66FFCE66") : Color.parseColor("#FFFFCE66"));

            // Requests a redraw through preDraw so the arc is repainted in its new color from
            // whichever thread called this.
            preDraw();
        }
    }

    /**
     * Draws in three layers: the label background at the label's bounds first, so it sits behind
     * the children, then the children, then the progress arc on top of the coin.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int l = mTvLoginTips.getLeft();
        int t = mTvLoginTips.getTop();
        int r = mTvLoginTips.getRight();
        int b = mTvLoginTips.getBottom();
        int width = mTvLoginTips.getMeasuredWidth();
        if (isDark) {
            mDrawableBgDark.setBounds(l, t, r, b);
            mDrawableBgDark.draw(canvas);
        } else {
            mDrawableBg.setBounds(l, t, r, b);
            mDrawableBg.draw(canvas);
        }

        super.dispatchDraw(canvas);

        if (mProgressFraction > 0) {
            // Insets the arc by half the stroke so the stroke stays inside the coin's bounds. A
            // 7px stroke gives 3 (integer division), so a coin at 0..40 gets an arc rect of 3..37.
            int halfStokeWidth = mLoopStokeWidth / 2;
            mFgRectF.set(mIvCoin.getLeft() + halfStokeWidth, mIvCoin.getTop() + halfStokeWidth
                    , mIvCoin.getRight() - halfStokeWidth, mIvCoin.getBottom() - halfStokeWidth);
            // Starts at -90 degrees (12 o'clock) and sweeps clockwise; a fraction of 0.25 sweeps
            // 90 degrees.
            canvas.drawArc(mFgRectF, -90, 360 * mProgressFraction, false, mFgPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setMaxProgress(int max) {
        // Stored times ten: setMaxProgress(30) makes the full circle 300 progress units.
        mMaxProgress = max * 10;
    }

    @Override
    public int getMaxProgress() {
        return mMaxProgress;
    }

    @Override
    public void setProgress(int progress) {
        // Values above the maximum are clamped. With a maximum of 300, a progress of 150 draws
        // half a circle and 400 draws a full one. Negative values are not clamped, but their
        // fraction is below 0, so no arc is drawn.
        mProgress = progress > mMaxProgress ? mMaxProgress : progress;
        mProgressFraction = (mProgress * 1.0f / mMaxProgress);
        preDraw();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void addCoin(int coinCount) {
        LOG.D("ReadAwardManager", AppUtils.getStackTraceString("addCoin: " + coinCount));
        if (mTvAward == null || mTvAwardContainer == null || coinCount < 1) {
            return;
        }
        mTvAward.setText("+" + coinCount);
        mTodayGoldCoinCount += coinCount;
        mTvLoginTips.setText(mTodayGoldCoinCount + "币");

        stopAwardAnim();
        initTvAward();
        // Placing and animating run on a later main-loop pass, so the window position is read
        // after any pending layout.
        post(new Runnable() {
            @Override
            public void run() {
                setTvAwardLayoutParams();
                animCoin();
            }
        });
    }


    /**
     * Resets the text to invisible, small and untranslated, so a run that stopAwardAnim cut short
     * starts over from the same state.
     */
    private void initTvAward() {
        mTvAward.setAlpha(0);
        mTvAward.setScaleX(sInitScale);
        mTvAward.setScaleY(sInitScale);
        mTvAward.setTextColor(Color.parseColor(isDark ? "#66AB8127" : "#AB8127"));
        mTvAwardContainer.setTranslationY(0);
        setTvAwardLayoutParams();
    }


    /**
     * Puts the award container's top-left at this view's bottom-right corner in window
     * coordinates, raised by mDp4. For a view at (300, 40) sized 60 x 30 that gives left 360 and
     * top 70 - mDp4.
     */
    final void setTvAwardLayoutParams() {
        if (mTvAwardContainer != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    mTvAwardContainer.getLayoutParams();
            if (layoutParams.leftMargin != location[0] + getWidth() || layoutParams.topMargin != location[1] + getHeight()) {
                layoutParams.topMargin = location[1] + getHeight() - mDp4 ;
                layoutParams.leftMargin = location[0] + getWidth();
                mTvAwardContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Runs two phases in sequence. First, over 250 ms, the text fades in within 150 ms, rises by
     * mCoinMoveLength and grows from 0.417 to 1. After a 200 ms hold, it fades out and rises mDp5
     * further over 200 ms, 650 ms in all. Keeping the set in mAnimatorSet lets stopAwardAnim
     * cancel it.
     */
    final void animCoin() {
        // alpha 0-1
        ObjectAnimator coinAlphaAnim1 = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 0f, 1f);
        coinAlphaAnim1.setDuration(150);
        // move up by mCoinMoveLength
        ObjectAnimator coinMoveGoldAnim = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y, -mCoinMoveLength);
        coinMoveGoldAnim.setDuration(250);
        // scale 0.417 - 1
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(mTvAward, View.SCALE_X, sInitScale, 1);
        animScaleX.setDuration(250);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(mTvAward, View.SCALE_Y, sInitScale, 1);
        animScaleY.setDuration(250);

        // alpha 1-0
        ObjectAnimator coinAlphaAnim2 = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 1f, 0f);
        coinAlphaAnim2.setDuration(200);
        // move up by another mDp5
        ObjectAnimator coinMoveGoldAnim2 = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y,
                -mCoinMoveLength - mDp5);
        coinMoveGoldAnim2.setDuration(200);

        AnimatorSet animatorSet1 = new AnimatorSet();

        animatorSet1.setInterpolator(new DecelerateInterpolator());
        animatorSet1.playTogether(coinAlphaAnim1, coinMoveGoldAnim, animScaleX, animScaleY);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setInterpolator(new DecelerateInterpolator());
        animatorSet2.playTogether(coinAlphaAnim2, coinMoveGoldAnim2);
        // This delay keeps the fully grown text still for 200 ms before it fades.
        animatorSet2.setStartDelay(200);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playSequentially(animatorSet1, animatorSet2);
        mAnimatorSet.start();
    }

    /**
     * invalidate is used on the main thread and postInvalidate on any other thread, so callers on
     * any thread can request a redraw.
     */
    private void preDraw() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void showTips(String msg) {

    }

    @Override
    public void stopAwardAnim() {
        // Canceling leaves the text in whatever state it reached; the next addCoin resets it
        // through initTvAward.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override
    public void release() {
        // setProgress(0) makes the fraction 0 when the maximum is positive, so the arc disappears
        // on the next draw.
        stopAwardAnim();
        setProgress(0);
    }

    public void showCoinCountDownPopWindow(WelfareMsgManager.WelfareMsgBean welfareMsgBean) {
        // Messages that are null or have no positive readTaskAmount show nothing.
        if (welfareMsgBean == null || welfareMsgBean.readTaskAmount <= 0) {
            return;
        }
        initCoinCountDownPopWindow();
        // Tapping the tip dismisses it.
        mTvSignTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSingPop();
            }
        });

        String msgText = welfareMsgBean.readTaskAmount + "金币待领取";
        SpannableStringBuilder ssb = new SpannableStringBuilder(msgText);
        // The split is three characters from the end. For an amount of 15 the text is 7 characters
        // long, so characters 0..4 (the digits and the first two suffix characters) are bold and
        // gold, and 4..7 are white.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, msgText.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(isDark ? "#66FFE48C" : "#FFE48C")), 0, msgText.length() - 3
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(isDark ? "#66FFFFFF" : "#FFFFFF")), msgText.length() - 3, msgText.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSignTip.setText(ssb);
        // Any throwable while showing the popup is logged rather than passed on.
        try {
            // Shows only while attached with a window token and when the popup is not already
            // showing.
            if (ViewCompat.isAttachedToWindow(this) && getWindowToken() != null
                    && !mSignTipPopWindow.isShowing()) {
                // An arrow with no left position means the content has never been laid out. The
                // popup is shown first with its content still INVISIBLE, and showSignPop runs on
                // the next loop to make it visible and use its measured width. A showing popup
                // ignores showAsDropDown, so it is dismissed before that.
                if (mSignTipPopArrow.getLeft() <= 0) {
                    mSignTipPopWindow.showAsDropDown(this);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mSignTipPopWindow.dismiss();
                            showSignPop(ReadCoinCountDownView742.this);
                        }
                    });

                } else {
                    showSignPop(this);
                }
            }
        } catch (Throwable t) {
            LOG.E("showCoinCountDownPopWindow22", t.getMessage());
        }
    }


    /**
     * Builds the popup once: an arrow above a padded text on a transparent-backed PopupWindow.
     * Later calls only re-tint the arrow and the text background for the current isDark, which
     * this branch does not refresh.
     */
    public void initCoinCountDownPopWindow() {
        if (mSignTipPopWindow == null || mSignTipPopArrow == null || mTvSignTip == null) {
            final LinearLayout layout = new LinearLayout(getContext());
            AppUtils.setForceDarkAllowed(layout, false);
            layout.setOrientation(LinearLayout.VERTICAL);
            // setContentView内容
            mSignTipPopArrow = new ImageView(getContext());
            mSignTipPopArrow.setImageResource(R.drawable.pop_tip_sign_arrow);
            // Re-reads the theme here because the popup can be built before any later theme
            // broadcast.
            isDark = AppUtils.isReadDarkBg(getContext());
            if (isDark) {
                mSignTipPopArrow.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            }
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(mSignTipPopArrow, arrowParams);

            mTvSignTip = new TextView(getContext());
            mTvSignTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            Drawable backgroudDrawable = BookBrowserCompat.getDrawable(getContext(), R.drawable.bg_read_coin_count_down_pop);
            if (isDark) {
                // mutate gives this view its own drawable state, so the color filter does not
                // change other users of the same resource.
                backgroudDrawable.mutate();
                backgroudDrawable.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            }
            mTvSignTip.setBackgroundDrawable(backgroudDrawable);
            mTvSignTip.setPadding(AppUtils.dipToPixel(getContext(), 6), AppUtils.dipToPixel(getContext(), 3)
                    , AppUtils.dipToPixel(getContext(), 6), AppUtils.dipToPixel(getContext(), 3));
            mTvSignTip.setIncludeFontPadding(false);
            layout.addView(mTvSignTip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Content starts INVISIBLE so the first show can measure it unseen; showSignPop makes
            // it visible.
            layout.setVisibility(View.INVISIBLE);
            mSignTipPopWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSignTipPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置点击popupwindow外屏幕是否会自动消失
            mSignTipPopWindow.setFocusable(false);
            mSignTipPopWindow.setOutsideTouchable(false);
        } else {
            Drawable drawable = mTvSignTip.getBackground();
            if (isDark) {
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
                mSignTipPopArrow.setColorFilter(Color.parseColor("#DA6A3728"), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.clearColorFilter();
                mSignTipPopArrow.clearColorFilter();
            }
        }
    }


    /**
     * Shows the popup below signLayout, clears the welfare message so it is not shown again,
     * dismisses the popup after 5 s and reports an event without the extra flag that clickEvent
     * passes.
     */
    final void showSignPop(View signLayout) {
        mSignTipPopWindow.getContentView().setVisibility(View.VISIBLE);
        // Centers the content on a point 10dp right of the anchor's start. A 120px-wide content at
        // density 2 gives -60 + 20 = -40px.
        int xOffSet = -(mSignTipPopWindow.getContentView().getMeasuredWidth() / 2) + AppUtils.dipToPixel2(10);
        int yOffset = mDp5 / 3;
        // The gravity overload of showAsDropDown exists only from API 19, so older devices use the
        // three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSignTipPopWindow.showAsDropDown(signLayout, xOffSet, yOffset, Gravity.START);
        } else {
            mSignTipPopWindow.showAsDropDown(signLayout, xOffSet, yOffset);
        }
        WelfareMsgManager.clearWelfareMsg();
        signLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSingPop();
            }
        }, 5000);
        EventMapData data = new EventMapData();

        data.page_type = "reading";
        data.page_key = bookId;
        data.page_name = bookName;
        data.cli_res_type = "icon";
        data.cli_res_name = "点击金币挂件";
        data.station_uid = "S161786514469910";
        data.block_name = "coin";
        EventReporter.clickEvent(data);
    }

    /**
     * Dismisses only when the popup is showing and its content is still attached with a window
     * token; failures are logged.
     */
    final void hideSingPop() {
        try {
            if (mSignTipPopWindow != null && mSignTipPopWindow.isShowing()
                    && mSignTipPopWindow.getContentView() != null
                    && ViewCompat.isAttachedToWindow(mSignTipPopWindow.getContentView())
                    && mSignTipPopWindow.getContentView().getWindowToken() != null) {
                mSignTipPopWindow.dismiss();
            }
        } catch (Throwable ts) {
            LOG.E("hideSingPop", ts.getMessage());
        }
    }

    public Bundle transact(Bundle params, BackCallable callback) {
        Bundle res = null;
        // Dispatches on the "transact_command" string, and null params switch on "". Only the
        // start-record query returns a Bundle; the read-award action and unknown commands return
        // null.
        switch (params == null ? "" : params.getString("transact_command")) {
            case "command_readawardmanager_isstartrecord":
                res = new Bundle();
                res.putBoolean("param_boolean", isStartRecord());
                break;
            case "command_readawardmanager_onreadawardaction":
                onReadAwardAction(params.getInt("param_onreadawardaction"), null);
                break;
            default:
        }
        return res;
    }

    /**
     * The label is rewritten only when the login state changed since the last call. Because the
     * field starts false, the first resume while logged in rewrites it.
     */
    public void onResume() {
        if (isLoginSuccess != PluginRely.isLoginSuccess()) {
            isLoginSuccess = PluginRely.isLoginSuccess();
            FrameLayout.LayoutParams loginLayoutParams = (FrameLayout.LayoutParams) mTvLoginTips.getLayoutParams();
            loginLayoutParams.width = AppUtils.dipToPixel2(52);
            loginLayoutParams.height = AppUtils.dipToPixel2(16);
            mTvLoginTips.setLayoutParams(loginLayoutParams);
            mTvLoginTips.setText(mTodayGoldCoinCount + "币");
        }

        if (getParent() != null && getParent() instanceof LinearLayout &&
                ((ViewGroup) getParent()).getLayoutParams() != null &&
                ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) getParent(), layoutParams);
        }
    }

    public void onPause() {
        // Hides the tip so it does not remain while the reader is paused.
        hideSingPop();
    }

    /**
     * The action-7 handover of the callback is sent before the action itself is forwarded.
     */
    public void onReadAwardAction(int action, Object data) {
        // action 2 also hands the callback over to the manager with action 7
        if (2 == action && iReadAwardCallBack != null) {
            ReadAwardManager.getInstance().onReadAwardAction(7, iReadAwardCallBack);
        }
        ReadAwardManager.getInstance().onReadAwardAction(action, data);
    }

    public boolean isStartRecord() {
        return ReadAwardManager.getInstance().isStartRecord();
    }

    public void onDestroy() {

    }

    @Override
    public void setBookInfo(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    /**
     * Running daily total shown in the label; setTodayGoldCoinCount replaces it and addCoin adds
     * to it.
     */
    private int mTodayGoldCoinCount;

    @Override
    public void setTodayGoldCoinCount(int todayGoldCoinCount) {
        // The label is rewritten only while the stored count is still 0. Setting 12 first shows
        // 12, but a later 20 is stored without changing the label until addCoin, a visibility
        // change or onResume rewrites it.
        if (mTodayGoldCoinCount == 0 && mTvLoginTips != null) {
            mTvLoginTips.setText(todayGoldCoinCount + "币");
        }
        mTodayGoldCoinCount = todayGoldCoinCount;
    }

    @Override
    public void setOnReadAwardCallBack(ReadAwardManager.ReadAwardCallback iReadAwardCallBack) {
        // Stored for onReadAwardAction, which hands it to ReadAwardManager when action 2 arrives.
        this.iReadAwardCallBack = iReadAwardCallBack;
    }

    public ReadAwardManager.ReadAwardCallback getIReadAwardCallBack() {
        return iReadAwardCallBack;
    }

    /**
     * Receives onOpen on every tap and onClose when the half-height web dialog is dismissed.
     */
    OnOpenHalfTaskH5Listener onOpenHalfTaskH5Listener;


    @Override
    public void setOnOpenHalfTaskH5Listener(OnOpenHalfTaskH5Listener onOpenHalfTaskH5Listener) {
        this.onOpenHalfTaskH5Listener = onOpenHalfTaskH5Listener;
    }

    /**
     * Only when the AppUtils version check passes (which check applies depends on
     * AppUtils.isRunningInVivo), builds a white column with a 44dp title bar (page title plus
     * close icon), a 1px divider and a web view filling the rest, then shows it through
     * PluginRely.showHalfH5Dialog.
     */
    final void openHalfTaskH5() {
        if (AppUtils.isRunningInVivo()?
                AppUtils.isVersionAbove72109() :
                AppUtils.isVersionAbove7410000()) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);
            RelativeLayout title = new RelativeLayout(getContext());
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dipToPixel2(44)
            );
            title.setBackgroundColor(Color.WHITE);
            TextView titleTv = new TextView(getContext());
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleTv.setTextColor(getResources().getColor(R.color.item_h1_text_color));
            RelativeLayout.LayoutParams titleTvParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleTvParams.leftMargin = AppUtils.dipToPixel2(20);
            titleTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            title.addView(titleTv, titleTvParams);

            ImageView closeIcon = new ImageView(getContext());
            closeIcon.setImageResource(R.drawable.ic_dialog_close);
            closeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon closes the dialog through PluginRely, which then calls the
                    // dismiss listener below.
                    PluginRely.closeHalfH5Dialog();
                }
            });
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    AppUtils.dipToPixel2(21), AppUtils.dipToPixel2(21)
            );
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParams.rightMargin = AppUtils.dipToPixel2(12);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeIcon.setPadding(AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5)
                    , AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5));
            title.addView(closeIcon, closeParams);

            linearLayout.addView(title, titleParams);
            View divider = new View(getContext());
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1
            );
            divider.setBackgroundResource(R.color.color_26222222);
            linearLayout.addView(divider, dividerParams);

            CustomWebView customWebView = new CustomWebView(getContext());
            linearLayout.addView(customWebView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // The title text follows the title the web page reports.
            customWebView.init(new CustomWebView.CustomWebViewClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    titleTv.setText(title);
                }
            });
            customWebView.setmIsNeedShowProgress(false);
            customWebView.loadUrl(URL.appendURLParam(URL.URL_FREE_MODE_READ_TASK_PAGE) +
                    "&pca=channel-visit&pk=client_ShfDe_Punch");
            // Dismissal, whether by the close icon or otherwise, calls onClose on the listener if
            // one is set.
            PluginRely.showHalfH5Dialog(getContext(), linearLayout, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (onOpenHalfTaskH5Listener != null) {
                        onOpenHalfTaskH5Listener.onClose();
                    }
                }
            });
        }

    }
}
