/*
 * Shows a coin widget on the reading screen: a pill-shaped label next to a coin icon, with the
 * left part of the pill painted again up to the current progress fraction. A tap either opens a
 * bottom coin dialog or goes straight to a coin page whose URL comes from a server request. On
 * page changes, reading time that reaches 30, 90 or 180 triggers that request at most once per
 * band per day, tracked in preferences and an in-memory map that initCoinTime resets when the
 * day's end timestamp changes. The host drives the widget through transact bundles and lifecycle
 * calls, and theme and task receivers stay registered only while the window is visible.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.read.coin.ReadAwardManager;
import com.torbedor.iReader.bookbrowser.read.coin.ReadTimeManager;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.compat.bookbrowser.BookBrowserCompat;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.CALLBACK;
import com.torbedor.iReader.plugin.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.TaskImpl;
import com.torbedor.iReader.plugin.Util;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.utils.WelfareMsgManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The overridden hooks (progress, tips, book info, today's coin count, award callback) are how the
 * surrounding reader feeds data into the widget.
 */
public class ReadCoinCountDownView74105 extends AbsReadCoinCountDownView {

    private static final String TAG = "ReadCoinCountDownView7450";

    /**
     * Preference key for the end-of-day timestamp that the SHOW_ flags belong to; when the
     * computed end of today differs from it, initCoinTime clears the flags.
     */
    private static final String COIN_END_TIME = "COIN_END_TIME";
    /**
     * Preference key for the day, stored as DATE.currDate() cast to int, on which the user ticked
     * the opt-out box in the coin dialog.
     */
    private static final String COIN_TIME_DAY = "COIN_TIME_DAY";
    /**
     * Per-band preference flags recording that the 30, 90 and 180 bands already triggered a coin
     * request during the current day.
     */
    private static final String SHOW_30 = "SHOW_30";
    private static final String SHOW_90 = "SHOW_90";
    private static final String SHOW_180 = "SHOW_180";
    /**
     * Band bounds compared against today's reading time in checkCoinOrReadTime: the bands are [30,
     * 90), [90, 180) and 180 upward.
     */
    private static final int READ_TIME_30 = 30;
    private static final int READ_TIME_90 = 90;
    private static final int READ_TIME_180 = 180;

    /**
     * Built on first use by initCoinCountDownPopWindow and reused afterwards; it holds the arrow
     * image above the tip text.
     */
    PopupWindow mSignTipPopWindow;
    private TextView mTvSignTip;
    private ImageView mSignTipPopArrow;

    /**
     * 4dp in pixels, subtracted from the award container's top margin so it sits slightly above
     * this view's bottom edge.
     */
    int mDp4;
    /**
     * 5dp in pixels: the extra rise at the end of animCoin, and, divided by three with integer
     * division, the popup's vertical offset.
     */
    private int mDp5;
    /**
     * 22dp in pixels; half of it is one term of mCoinMoveLength.
     */
    int mWidth;

    /**
     * Always at most mMaxProgress after setProgress.
     */
    private int mProgress;
    /**
     * Stored on a tenfold scale of what setMaxProgress receives; the default 10000 matches an
     * input of 1000.
     */
    private int mMaxProgress = 10000;
    /**
     * mProgress / mMaxProgress, read by dispatchDraw to size the clipped second pass of the
     * background.
     */
    private float mProgressFraction;

    /**
     * Tagged with id_show_gold_coin = false at creation; onThemeChange swaps its day and night
     * images.
     */
    ImageView mIvCoin;
    /**
     * 刷新金币
     */
    private final Runnable mCoinIconRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Shows "N币" when today's coin count is non-zero and "去赚钱" otherwise; dispatchDraw paints the
     * pill background at this view's bounds.
     */
    private TextView mTvLoginTips;
    /**
     * Zero selects the "去赚钱" text wherever the label is refreshed.
     */
    private int mTodayGoldCoinCount;
    /**
     * Last login state seen; onResume refreshes the label only when the current state differs, so
     * the first resume while logged in also refreshes it.
     */
    private boolean isLoginSuccess;

    /**
     * Starting scale of the "+coin" text; animCoin grows it to 1.
     */
    private static final float sInitScale = 0.417f;

    private Paint mPaint;
    private RectF mRectF;

    /**
     * Distance the award container rises in animCoin: half of mWidth plus half of 12sp. With
     * density and scaled density both 2, that is 44 / 2 + 24 / 2 = 34 pixels.
     */
    private float mCoinMoveLength;
    /**
     * 2dp in pixels, the width of the invisible spacer added in init.
     */
    private int mLoopStokeWidth;

    /**
     * Loaded once in initDrawable; dispatchDraw picks one by isDark and draws it without a null
     * check, so both must exist before the first draw.
     */
    private Drawable mDrawableBg;
    private Drawable mDrawableBgDark;

    /**
     * Refreshed from AppUtils.isReadDarkBg in onThemeChange and initCoinCountDownPopWindow; until
     * then it holds the field default false.
     */
    boolean isDark;

    /**
     * The "+coin" text and the container it moves in; the container's margins are window
     * coordinates set by setTvAwardLayoutParams, which does nothing while it is null.
     */
    TextView mTvAward;
    FrameLayout mTvAwardContainer;

    /**
     * Set by setBookInfo and sent as page_key and page_name in the click events; they stay null
     * until it is called.
     */
    private String bookId, bookName;
    /**
     * Set to true the first time the window becomes visible and never cleared in this class.
     */
    private boolean isShowEvent;
    /**
     * The running "+coin" animation, kept so stopAwardAnim can cancel it; null when none is
     * running.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Passed to ReadTimeManager as action 7 whenever onReadAwardAction receives action 2.
     */
    private ReadAwardManager.ReadAwardCallback iReadAwardCallBack;

    /**
     * Registered when the window turns visible and unregistered when it turns invisible, so the
     * widget reacts only while it can be seen.
     */
    private BroadcastReceiver mReceiver, mReceiverThemeChange;

    OnOpenHalfTaskH5Listener onOpenHalfTaskH5Listener;

    /**
     * End-of-day timestamp from AppUtils.getDayEndTime; checkCoinOrReadTime only acts before it,
     * and it stays 0 until initCoinTime runs, which blocks every check.
     */
    private long mEndTime;
    /**
     * Day on which the user opted out; checkCoinOrReadTime does nothing while it equals the
     * current day.
     */
    int mSpYMD;

    /**
     * The "url" field of the coin response; while it is null, a tap from a logged-in user opens
     * nothing.
     */
    String mGoldCoinUrl;
    /**
     * The "todayAmount" field, shown as the number in the dialog title.
     */
    private int mTodayAmountGold;
    /**
     * The "tip" field; an empty value falls back to R.string.coin_change_title in the dialog.
     */
    private String mTip;

    /**
     * In-memory copy of the three SHOW_ flags, so each check after the first one of a day avoids
     * preference reads; initCoinTime clears it on a new day.
     */
    private final SimpleArrayMap<String, Boolean> mMapShowTime = new SimpleArrayMap<String, Boolean>();

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public ReadCoinCountDownView74105(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Delegates to the three-argument constructor with default style 0.
     */
    public ReadCoinCountDownView74105(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs after super so that the frame layout exists before children are added to it.
     */
    public ReadCoinCountDownView74105(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the child views, paint and listeners, applies the current theme, creates both
     * receivers without registering them, loads the backgrounds and, on newer versions, loads the
     * day's coin state.
     */
    private void init(Context context) {
        // On Android 10 and up, the system's automatic dark mode is turned off so the widget's own
        // day and night colors are the only ones applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        // Clears the view group's skip-draw flag so its own drawing pass runs and the pill
        // background can be painted.
        setWillNotDraw(false);
        mDp4 = AppUtils.dipToPixel(context, 4);
        mDp5 = AppUtils.dipToPixel(context, 5);
        mWidth = AppUtils.dipToPixel(context, 22);
        FrameLayout.LayoutParams params;

        mLoopStokeWidth = AppUtils.dipToPixel(getContext(), 2);

        mTvLoginTips = new TextView(context);
        mTvLoginTips.setId(R.id.id_award_text);
        mTvLoginTips.setText("去赚钱");
        mTvLoginTips.setGravity(Gravity.CENTER);
        mTvLoginTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.f);
        // isDark still has its default false here, so the light color is applied; onThemeChange
        // sets the real color a few lines later.
        mTvLoginTips.setTextColor(isDark ? Color.parseColor("#4DFCFCFC") : Color.parseColor("#A6222222"));
        mTvLoginTips.setMaxLines(1);
        mTvLoginTips.setSingleLine();
        // Starts at 94 by 16 dp; onWindowVisibilityChanged and onResume narrow it to 52 dp.
        params = new FrameLayout.LayoutParams(AppUtils.dipToPixel2(94), AppUtils.dipToPixel2(16));
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // The 16dp start margin against the 20dp coin icon, also at the start, makes the coin
        // cover the first 4dp of the label, and the coin is drawn on top because it is added
        // later.
        params.leftMargin = AppUtils.dipToPixel2(16);

        mIvCoin = new ImageView(context);
        mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down);
        mIvCoin.setTag(R.id.id_show_gold_coin, false);
        FrameLayout.LayoutParams paramsCoin = new FrameLayout.LayoutParams(AppUtils.dipToPixel2(20),
                AppUtils.dipToPixel2(20));
        paramsCoin.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

        // Invisible, so it keeps its 2dp width in layout but draws nothing.
        View imageBg = new View(context);
        imageBg.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams paramsBg = new FrameLayout.LayoutParams(mLoopStokeWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 外部FrameLayout
        FrameLayout frameLayout = new FrameLayout(context);
        // The inner frame is centered inside this view and holds the label, coin and spacer in
        // that order, which is also their drawing order.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(mTvLoginTips, params);
        frameLayout.addView(mIvCoin, paramsCoin);
        frameLayout.addView(imageBg, paramsBg);
        addView(frameLayout, frameLayoutParams);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Reused in every dispatchDraw as the clip rectangle, so drawing allocates no new objects.
        mRectF = new RectF();

        // A tap first realigns the award container and reports the click. The dialog is shown only
        // on newer versions when the per-user COIN_UI_CLICK flag is true; the flag's default is
        // false, so until the first dismissal writes it, a tap goes straight to changeCoinPage.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTvAwardLayoutParams();
                clickEvent("100901");
                if (AppUtils.isVersionAbove7420000() && SPHelperTemp.getInstance().getBoolean(Account.getInstance().getUserName() + "_" + "COIN_UI_CLICK", false)) {
                    showCoinDialog();
                } else {
                    changeCoinPage();
                }
            }
        });
        // Recomputes the rise distance after every layout pass, with the same formula as
        // onSizeChanged.
        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mCoinMoveLength = mWidth * 1f / 2 + AppUtils.dipToPixel(context, 0) + AppUtils.spToPixel(getContext(), 12) * 1f / 2;// 12是动画里options SP
            }
        });

        // Applies the current theme's icon and text color before the first draw.
        onThemeChange();

        // A task message only moves the award container back to this view's current window
        // position.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // A null intent or an empty or different action is ignored.
                    if (!TextUtils.isEmpty(action) && action.equals("ACTION_RECEIVE_TASK_MSG")) {
                        setTvAwardLayoutParams();
                    }
                }
            }
        };

        // Only the read-theme broadcast re-applies colors; other actions are ignored.
        mReceiverThemeChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("msg_read_theme_change".equals(intent.getAction())) {
                    onThemeChange();
                }
            }
        };
        // Must run before the first draw, because dispatchDraw draws these drawables
        // unconditionally.
        initDrawable(context);
        // Older versions never initialise the coin time, so mEndTime stays 0 and
        // checkCoinOrReadTime does nothing.
        if (AppUtils.isVersionAbove7420000()) {
            initCoinTime();
        }
    }

    /**
     * The day and night pill backgrounds; dispatchDraw sets their bounds on every draw.
     */
    private void initDrawable(Context context) {
        mDrawableBg = context.getResources().getDrawable(R.drawable.bg_award_login_tips);
        mDrawableBgDark = context.getResources().getDrawable(R.drawable.bg_award_login_tips_night);
    }


    /**
     * When the parent is a LinearLayout that itself sits in a FrameLayout,
     * AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen is given the parent and its params to
     * adjust the top margin; onConfigurationChanged and onResume repeat the same step.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getParent() != null && getParent() instanceof LinearLayout && (((ViewGroup) getParent()).getLayoutParams() != null
                && ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen(((ViewGroup) getParent()), layoutParams2);
        }


    }

    /**
     * Drops any pending coin-icon runnable so it cannot run against a detached view, and tells
     * ReadTimeManager that the widget left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCoinIconRunnable != null && mIvCoin != null) {
            mIvCoin.removeCallbacks(mCoinIconRunnable);
        }
        ReadTimeManager.getInstance().onDetachedFromWindow();
    }

    /**
     * 金币挂件动作统计
     */
    final void clickEvent(String ppid) {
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

    /**
     * Same formula as the layout listener, so the rise distance also matches the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCoinMoveLength = mWidth * 1f / 2 + AppUtils.dipToPixel(getContext(), 0) + AppUtils.spToPixel(getContext(), 12) * 1f / 2;
    }

    /**
     * The award container is realigned 200 ms after a configuration change, which gives the new
     * layout time to settle before getLocationInWindow is read.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTvAwardContainer != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTvAwardLayoutParams();
                }
            }, 200);
        }
        if (getParent() != null && getParent() instanceof LinearLayout && (((ViewGroup) getParent()).getLayoutParams() != null
                && ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen(((ViewGroup) getParent()), layoutParams2);
        }
    }


    /**
     * Visible and hidden states form a pair: becoming visible registers both receivers, re-applies
     * the theme and refreshes the label; any other state stops the animation and unregisters both
     * receivers.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LOG.I(TAG, "onWindowVisibilityChanged: " + visibility);
        if (visibility == VISIBLE) {
            IntentFilter filterTheme = new IntentFilter();
            filterTheme.addAction("msg_read_theme_change");
            PluginRely.registerReceiverLocalBroadCast(mReceiverThemeChange, filterTheme);
            // Theme broadcasts are missed while the receiver is unregistered, so the theme is
            // re-read each time the window shows again.
            onThemeChange();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_RECEIVE_TASK_MSG");
            PluginRely.registerReceiverLocalBroadCast(mReceiver, filter);
            if (!isShowEvent) {
                isShowEvent = true;
            }
            // Narrows the label to 52 by 16 dp and sets its text from today's coin count, the same
            // refresh onResume does after a login change.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTvLoginTips.getLayoutParams();
            params.width = AppUtils.dipToPixel2(52);
            params.height = AppUtils.dipToPixel2(16);
            mTvLoginTips.setLayoutParams(params);
            if (mTodayGoldCoinCount != 0) {
                mTvLoginTips.setText(mTodayGoldCoinCount + "币");
            } else {
                mTvLoginTips.setText("去赚钱");
            }
        } else {
            // Cancels the "+coin" animation so it does not keep running while the window is
            // hidden.
            stopAwardAnim();
            PluginRely.unregisterReceiverLocalBroadCast(mReceiverThemeChange);
            PluginRely.unregisterReceiverLocalBroadCast(mReceiver);
        }
    }

    /**
     * 主题改变后，刷新图标颜色　
     */
    final void onThemeChange() {
        if (mIvCoin != null) {
            isDark = AppUtils.isReadDarkBg(getContext());
            RenderConfig renderCfg = PluginRely.getRenderConfig();
            int fontColor = renderCfg.getFontColor();
            int bgColor = renderCfg.getBgColor();
            //夜间
            float fontAlpha = isDark ? 1f : 0.8f;
            float bgAlpha = isDark ? 0.6f : 0.1f;
            fontColor = AppUtils.getColorWithAlpha(fontAlpha, fontColor);
            bgColor = AppUtils.getColorWithAlpha(bgAlpha, bgColor);
            // Each branch swaps the coin image and clears any color filter, so only the image
            // decides the icon's color.
            if (isDark) {
                mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down_night);
                mIvCoin.setColorFilter(null);
            } else {
                mIvCoin.setImageResource(R.drawable.icon_read_coin_count_down);
                mIvCoin.setColorFilter(null);
            }
            if (mTvLoginTips != null && mTvLoginTips.getVisibility() == VISIBLE) {
                mTvLoginTips.setTextColor(isDark ? Color.parseColor("#4DFCFCFC") : Color.parseColor("#A6222222"));
            }
            // Redraws so dispatchDraw switches between the day and night pill.
            preDraw();
        }
    }

    /**
     * Paints the pill behind the label's bounds, then, when there is progress, paints the same
     * drawable again clipped to the left fraction, and draws the children last. Example: label
     * left 32 px, width 104 px, fraction 0.25 gives a clip from 32 to 32 + 26 = 58 px, so that
     * part receives a second layer.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int left = mTvLoginTips.getLeft();
        int top = mTvLoginTips.getTop();
        int right = mTvLoginTips.getRight();
        int bottom = mTvLoginTips.getBottom();
        int width = mTvLoginTips.getMeasuredWidth();
        if (isDark){
            mDrawableBgDark.setBounds(left, top, right, bottom);
            mDrawableBgDark.draw(canvas);
        }else {
            mDrawableBg.setBounds(left, top, right, bottom);
            mDrawableBg.draw(canvas);
        }

        // A fraction of 0, a negative fraction or NaN fails this test, and only the plain
        // background is drawn.
        if (mProgressFraction > 0) {
            float fillRight = mProgressFraction * width + left;
            mRectF.set(left, top, fillRight, bottom);
            // save and restore limit the clip to this second pass, so the children drawn by super
            // are not clipped.
            canvas.save();
            canvas.clipRect(mRectF);
            if (isDark){
                mDrawableBgDark.setBounds(left, top, right, bottom);
                mDrawableBgDark.draw(canvas);
            }else {
                mDrawableBg.setBounds(left, top, right, bottom);
                mDrawableBg.draw(canvas);
            }
            canvas.restore();
        }
        // Children are drawn after the backgrounds, so the label text and the coin icon appear on
        // top of the pill.
        super.dispatchDraw(canvas);
    }

    /**
     * Stores ten times the given maximum. setProgress compares against this scaled value, so
     * progress has to be given on the same tenfold scale: a max of 600 becomes 6000, and progress
     * 1500 then fills 0.25.
     */
    @Override
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress * 10;
    }

    @Override
    public int getMaxProgress() {
        return mMaxProgress;
    }

    @Override
    public void setProgress(int progress) {
        // Values above the maximum are clamped: 12000 against 10000 is stored as 10000, which
        // gives a fraction of 1.
        mProgress = progress > mMaxProgress ? mMaxProgress : progress;
        // The fill is a float ratio. A maximum of 0 makes it 0/0, which is NaN, and negative
        // progress is not clamped. In both cases the mProgressFraction > 0 test in dispatchDraw
        // fails and no fill is drawn.
        mProgressFraction = mProgress * 1.f / mMaxProgress;
        // setProgress may be called off the UI thread, and preDraw picks the right invalidation
        // call for it.
        preDraw();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void addCoin(int coin) {
    }

    /**
     * 初始化+金币的状态
     */
    private void initTvAward() {
        mTvAward.setAlpha(0);
        mTvAward.setScaleX(sInitScale);
        mTvAward.setScaleY(sInitScale);
        // The night color has the same RGB as the day color, with alpha 0x66, about 40 percent.
        mTvAward.setTextColor(Color.parseColor(isDark ? "#66AB8127" : "#AB8127"));
        mTvAwardContainer.setTranslationY(0);
        setTvAwardLayoutParams();
    }

    /**
     * 设置+金币的位置
     */
    final void setTvAwardLayoutParams() {
        if (mTvAwardContainer != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTvAwardContainer.getLayoutParams();
            if (layoutParams.leftMargin != (location[0] + getWidth())
                    || layoutParams.topMargin != (location[1] + getHeight())) {
                layoutParams.topMargin = location[1] + getHeight() - mDp4;
                layoutParams.leftMargin = location[0] + getWidth();
                mTvAwardContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 金币动画
     */
    private void animCoin() {
        ObjectAnimator appearAnim = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 0f, 1f);
        appearAnim.setDuration(150);
        // A single value makes the animator start from the container's current translation, which
        // initTvAward resets to 0.
        ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y, -mCoinMoveLength);
        moveUpAnim.setDuration(250);
        ObjectAnimator scaleXUpAnim = ObjectAnimator.ofFloat(mTvAward, View.SCALE_X, sInitScale, 1f);
        scaleXUpAnim.setDuration(250);
        ObjectAnimator scaleYUpAnim = ObjectAnimator.ofFloat(mTvAward, View.SCALE_Y, sInitScale, 1f);
        scaleYUpAnim.setDuration(250);
        ObjectAnimator disappearAnim = ObjectAnimator.ofFloat(mTvAward, View.ALPHA, 1f, 0f);
        disappearAnim.setDuration(200);
        ObjectAnimator moveDownAnim = ObjectAnimator.ofFloat(mTvAwardContainer, View.TRANSLATION_Y,
                -mCoinMoveLength - mDp5);
        moveDownAnim.setDuration(200);

        AnimatorSet set1 = new AnimatorSet();
        set1.setInterpolator(new DecelerateInterpolator());
        set1.playTogether(appearAnim, moveUpAnim, scaleXUpAnim, scaleYUpAnim);
        AnimatorSet set2 = new AnimatorSet();
        set2.setInterpolator(new DecelerateInterpolator());
        set2.playTogether(disappearAnim, moveDownAnim);
        set2.setStartDelay(200);

        // Kept in the field so stopAwardAnim can cancel the whole sequence.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playSequentially(set1, set2);
        mAnimatorSet.start();
    }

    /**
     * invalidate may only be called on the UI thread, so other threads use postInvalidate, which
     * queues the redraw for it.
     */
    private void preDraw() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * cancel leaves the animated views at their current alpha, scale and translation; initTvAward
     * puts them back to the start state.
     */
    @Override
    public void stopAwardAnim() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * Stops the animation and clears the fill: progress 0 gives a fraction of 0, so dispatchDraw
     * draws only the plain background.
     */
    @Override
    public void release() {
        stopAwardAnim();
        setProgress(0);
    }

    /**
     * Tips go through the same popup as showCoinCountDownPopWindow.
     */
    @Override
    public void showTips(String txt) {
        showCoinCountDownPopWindow(txt);
    }

    /**
     * Null or empty text is ignored. The popup is shown only while this view is attached, has a
     * window token and the popup is not already showing. When the arrow has not been laid out yet
     * (left at most 0, as on first use), the popup is first shown with its content still invisible
     * so it gets measured, and showSignPop runs on the next message-loop turn to make the content
     * visible and schedule the hide.
     */
    public void showCoinCountDownPopWindow(String str) {
        if (!TextUtils.isEmpty(str)) {
            initCoinCountDownPopWindow();
            // Tapping the tip text dismisses the popup at once, before the 3 second timer.
            mTvSignTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSingPop();
                }
            });
            mTvSignTip.setText(str);
            mTvSignTip.setTextColor(Color.WHITE);
            // Showing a window against a stale token can throw, so any Throwable is only logged.
            try {
                if (ViewCompat.isAttachedToWindow(ReadCoinCountDownView74105.this) && getWindowToken() != null && !mSignTipPopWindow.isShowing()) {
                    if (mSignTipPopArrow.getLeft() <= 0) {
                        mSignTipPopWindow.showAsDropDown(ReadCoinCountDownView74105.this);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showSignPop(ReadCoinCountDownView74105.this);
                            }
                        });
                    } else {
                        showSignPop(ReadCoinCountDownView74105.this);
                    }
                }
            } catch (Throwable e) {
                LOG.E("showCoinCountDownPopWindow22", e.getMessage());
            }

        }
    }

    /**
     * On reuse, only the color filters on the text background and arrow are cleared. Otherwise it
     * builds a vertical layout with the arrow centered above the padded tip text, wraps it in a
     * non-focusable popup with a transparent background, and keeps the content invisible until
     * showSignPop.
     */
    public void initCoinCountDownPopWindow() {
        if (mSignTipPopWindow != null && mSignTipPopArrow != null && mTvSignTip != null) {
            mTvSignTip.getBackground().clearColorFilter();
            mSignTipPopArrow.clearColorFilter();
        } else {
            LinearLayout rootView = new LinearLayout(getContext());
            AppUtils.setForceDarkAllowed(rootView, false);
            rootView.setOrientation(LinearLayout.VERTICAL);
            mSignTipPopArrow = new ImageView(getContext());
            mSignTipPopArrow.setImageResource(R.drawable.pop_tip_sign_arrow1);
            Drawable bgDrawable;
            // Read here as well, because the popup may be built before onThemeChange has run with
            // a theme change.
            isDark = AppUtils.isReadDarkBg(getContext());

            LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            rootView.addView(mSignTipPopArrow, tvLayoutParams);

            mTvSignTip = new TextView(getContext());
            mTvSignTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.f);
            bgDrawable = BookBrowserCompat.getDrawable(getContext(), R.drawable.bg_read_coin_count_down_pop1);
            mTvSignTip.setBackgroundDrawable(bgDrawable);
            mTvSignTip.setPadding(AppUtils.dipToPixel(getContext(), 6), AppUtils.dipToPixel(getContext(), 3),
                    AppUtils.dipToPixel(getContext(), 6), AppUtils.dipToPixel(getContext(), 3));
            mTvSignTip.setIncludeFontPadding(false);
            rootView.addView(mTvSignTip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Kept invisible so the first show can measure the content before the user sees it.
            rootView.setVisibility(INVISIBLE);
            mSignTipPopWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background removes the default popup frame. Because the popup is not
            // focusable, it does not take input focus from the reader.
            mSignTipPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSignTipPopWindow.setFocusable(false);
            mSignTipPopWindow.setOutsideTouchable(false);
        }
    }

    /**
     * Makes the content visible and shows it under the anchor, shifted left by half its measured
     * width plus 10dp. Example: width 200 px and 10dp = 20 px gives offsetX -80; mDp5 = 10 px
     * gives offsetY 3. It then clears the welfare message, schedules a hide after 3 seconds and
     * reports an event.
     */
    final void showSignPop(View anchor) {
        View contentView = mSignTipPopWindow.getContentView();
        contentView.setVisibility(VISIBLE);

        int offsetX = -(mSignTipPopWindow.getContentView().getMeasuredWidth() / 2) + AppUtils
                .dipToPixel2(10);
        int offsetY = mDp5 / 3;

        // Style 0 turns off the popup's enter and exit animations.
        mSignTipPopWindow.setAnimationStyle(0);
        // The overload that takes a gravity exists only from API 19; older releases use the
        // two-offset form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSignTipPopWindow.showAsDropDown(anchor, offsetX,
                    offsetY, Gravity.START);
        } else {
            mSignTipPopWindow.showAsDropDown(anchor, offsetX,
                    offsetY);
        }
        WelfareMsgManager.clearWelfareMsg();
        // The hide is posted on the anchor, so it runs only while the anchor's message queue is
        // alive.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSingPop();
            }
        }, 3000);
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
     * Dismisses only when the popup is showing and its content is attached with a valid window
     * token. Any Throwable from dismiss is logged, not thrown, so calls from onPause or a timer
     * are harmless.
     */
    final void hideSingPop() {
        try {
            if (mSignTipPopWindow != null && mSignTipPopWindow.isShowing() &&
                    mSignTipPopWindow.getContentView() != null
                    && ViewCompat.isAttachedToWindow(mSignTipPopWindow.getContentView())
                    && mSignTipPopWindow.getContentView().getWindowToken() != null) {
                mSignTipPopWindow.dismiss();
            }
        } catch (Throwable e) {
            LOG.E("hideSingPop", e.getMessage());
        }

    }

    /**
     * 根据命令分发处理
     */
    public Bundle transact(Bundle bundle, BackCallable callable) {
        int command = 0;
        String transactCommand = bundle == null ? "" : bundle.getString("transact_command");
        switch (transactCommand) {
            case "command_readawardmanager_onreadawardaction":
                // The action number comes from "param_onreadawardaction" and is forwarded with no
                // list.
                command = bundle.getInt("param_onreadawardaction");
                onReadAwardAction(command, null);
                break;
            case "command_readawardmanager_isstartrecord":
                boolean isStartRecord = isStartRecord();
                // A fresh bundle carries the reply, so the caller's bundle is not changed.
                bundle = new Bundle();
                bundle.putBoolean("param_boolean", isStartRecord);
                return bundle;
            case "command_page_change_without_ad_dialog":
                setPageChangeWithoutAdDialog(bundle);
                break;
        }
        return null;
    }

    /**
     * On a page change, coins are checked only with a network (type not -1), a screen_duration of
     * 0 and a newer version, and when neither TTS nor auto-scrolling is active. Missing keys
     * default to false and 0, so a bundle that only names the command passes those checks.
     */
    private void setPageChangeWithoutAdDialog(Bundle bundle) {
        boolean isAutoScrolling = bundle.getBoolean("param_is_auto_scrolling", false);
        boolean isTTSPlaying = bundle.getBoolean("param_is_playing_tts", false);
        int screenDuration = bundle.getInt("screen_duration", 0);
        int type = PluginRely.getNetTypeImmediately();
        if (type != -1 && screenDuration == 0) {
            if (AppUtils.isVersionAbove7420000() && !isTTSPlaying && !isAutoScrolling) {
                checkCoinOrReadTime();
            }
        }
    }

    /**
     * Refreshes the label when the login state has changed, re-applies the parent's top margin,
     * and on newer versions calls initCoinTime again so a day that ended in the background resets
     * the band flags.
     */
    public void onResume() {
        if (isLoginSuccess != PluginRely.isLoginSuccess()) {
            isLoginSuccess = PluginRely.isLoginSuccess();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTvLoginTips.getLayoutParams();
            params.width = AppUtils.dipToPixel2(52);
            params.height = AppUtils.dipToPixel2(16);
            mTvLoginTips.setLayoutParams(params);
            if (mTodayGoldCoinCount != 0) {
                mTvLoginTips.setText(mTodayGoldCoinCount + "币");
            } else {
                mTvLoginTips.setText("去赚钱");
            }
        }
        if (getParent() != null && (getParent() instanceof LinearLayout) && (((ViewGroup) getParent()).getLayoutParams() != null
                && ((ViewGroup) getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
            AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen(((ViewGroup) getParent()), layoutParams2);
        }
        if (AppUtils.isVersionAbove7420000()) {
            initCoinTime();
        }
    }

    /**
     * Hides the tip popup so it does not stay over another screen.
     */
    public void onPause() {
        hideSingPop();
    }

    /**
     * Acts only on version 7.41.05 and up. Action 2 with a stored callback first hands the
     * callback to ReadTimeManager as action 7; then the original action and list are always
     * forwarded.
     */
    public void onReadAwardAction(int action, Object list) {
        if (AppUtils.isVersionAbove7410500()) {
            if (2 == action && iReadAwardCallBack != null) {
                ReadTimeManager.getInstance().onReadAwardAction(7, iReadAwardCallBack);
            }
            ReadTimeManager.getInstance().onReadAwardAction(action, list);
        }
    }

    /**
     * Answers the transact query from ReadAwardManager's state.
     */
    public boolean isStartRecord() {
        return ReadAwardManager.getInstance().isStartRecord();
    }

    public void onDestroy() {

    }

    /**
     * Stored only for the click events; nothing is redrawn.
     */
    @Override
    public void setBookInfo(String currentBookId, String bookName) {
        this.bookId = currentBookId;
        this.bookName = bookName;
    }

    /**
     * Example: 35 shows "35币" and 0 shows "去赚钱". The count is stored only when the label exists,
     * which init guarantees.
     */
    @Override
    public void setTodayGoldCoinCount(int todayGoldCoinCount) {
        if (mTvLoginTips != null) {
            if (todayGoldCoinCount != 0) {
                mTvLoginTips.setText(todayGoldCoinCount + "币");
            } else {
                mTvLoginTips.setText("去赚钱");
            }
            mTodayGoldCoinCount = todayGoldCoinCount;
        }
    }

    /**
     * The callback is used only by onReadAwardAction for action 2.
     */
    @Override
    public void setOnReadAwardCallBack(ReadAwardManager.ReadAwardCallback iReadAwardCallBack) {
        this.iReadAwardCallBack = iReadAwardCallBack;
    }

    public ReadAwardManager.ReadAwardCallback getIReadAwardCallBack() {
        return iReadAwardCallBack;
    }

    @Override
    public void setOnOpenHalfTaskH5Listener(OnOpenHalfTaskH5Listener listener) {
        this.onOpenHalfTaskH5Listener = listener;
    }

    /**
     * 打开半屏任务H5
     */
    final void openHalfTaskH5() {
        if (AppUtils.isVersionAbove7410500()) {
            // Without a current activity no page opens, but the click is still tracked below on
            // new enough versions.
            if (APP.getCurrActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideRightIcon", true);
                bundle.putBoolean("newActivity", true);
                bundle.putString("WebSource", "阅读器金币挂件");
                PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.appendURLParam(URL.URL_FREE_MODE_SIGN_JUMP_DEFAULT), bundle);
            }

            if (AppUtils.isVersionAbove7410600()) {
                AppUtils.trackClick("阅读器", "readMachineClickCoinPendant","1");
            }
        } else if (AppUtils.isRunningInVivo() ? AppUtils.isVersionAbove72109() : AppUtils.isVersionAbove7410000()) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            RelativeLayout layoutTop = new RelativeLayout(getContext());
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dipToPixel2(44));
            layoutTop.setBackgroundColor(Color.WHITE);
            final TextView tvTitle = new TextView(getContext());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tvTitle.setTextColor(getResources().getColor(R.color.item_h1_text_color));
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin = AppUtils.dipToPixel2(20);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutTop.addView(tvTitle, titleParams);

            final ImageView imgClose = new ImageView(getContext());
            imgClose.setImageResource(R.drawable.ic_dialog_close);
            imgClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PluginRely.closeHalfScreenDialog();
                }
            });
            RelativeLayout.LayoutParams imgCloseParams = new RelativeLayout.LayoutParams(AppUtils.dipToPixel2(21), AppUtils.dipToPixel2(21));
            imgCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgCloseParams.rightMargin = AppUtils.dipToPixel2(12);
            imgCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgClose.setPadding(AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5), AppUtils.dipToPixel2(5));
            layoutTop.addView(imgClose, imgCloseParams);
            linearLayout.addView(layoutTop, topParams);
            //添加分割线
            View view = new View(getContext());
            // The divider is 1 pixel high, not 1dp.
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setBackgroundResource(R.color.color_26222222);
            linearLayout.addView(view, viewParams);
            final CustomWebView customWebView = new CustomWebView(getContext());
            linearLayout.addView(customWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The title bar shows the loaded page's title as it arrives.
            customWebView.init(new CustomWebView.OnLoadCallBack() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    tvTitle.setText(title);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            customWebView.setmIsNeedShowProgress(false);
            // Two extra parameters are joined to the result of appendURLParam with "&".
            customWebView.loadUrl(URL.appendURLParam(URL.URL_FREE_MODE_READ_TASK_PAGE) + "&pca=channel-visit&pk=client_ShfDe_Punch");
            PluginRely.showHalfH5Dialog(getContext(), linearLayout, new Callback() {
                @Override
                public void onEvent(int id, Object param) {
                    switch (id) {
                        // The task event closes the sheet, and a non-empty event name passed as
                        // param is tracked under the reader-task module.
                        case HAIF_DIALOG_OPEN_TASK:
                            PluginRely.closeHalfScreenDialog();
                            if (param != null) {
                                String eventName = (String) param;
                                String module_name = "阅读器任务";
                                if (!TextUtils.isEmpty(eventName)) {
                                    AppUtils.trackClick(module_name, eventName,"1");
                                }

                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Splits the message on a literal "+": "阅读+10" puts "阅读" on the left and "+10" on the right.
     * With no "+", or with more than one, the whole text goes on the right. The toast is cancelled
     * after 3 seconds, and any failure, such as a null message or a missing view id, is only
     * logged.
     */
    final void showToast(String msg) {
        try {
            Toast toast = initToast();
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            TextView tvLeft = (TextView) linearLayout.findViewById(R.id.toastID);
            TextView tvRight = (TextView) linearLayout.findViewById(R.id.tv_right);
            String[] split = msg.split("\\+");
            if (split.length == 2) {
                tvLeft.setText(split[0]);
                tvRight.setText("+" + split[1]);
            } else {
                tvRight.setText(msg);
            }
            toast.show();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 3000);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Uses the application context and the R.layout.toast layout, centered and 24dp lower; that
     * layout's root must be a LinearLayout, because both this method and showToast cast it.
     */
    private Toast initToast() {
        Toast toast = Toast.makeText(APP.getAppContext(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, AppUtils.dipToPixel(APP.getResources(), 24)); //设置Toast显示位置
        LayoutInflater inflate = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) inflate.inflate(R.layout.toast, null);
        toast.setView(linearLayout);
        return toast;
    }

    /**
     * 7.42.0.0以上版本才初始化
     */
    private void initCoinTime() {
        // Read from preferences so an opt-out survives a new widget instance on the same day.
        mSpYMD = SPHelperTemp.getInstance().getInt(COIN_TIME_DAY, 0);
        mEndTime = SPHelperTemp.getInstance().getLong(COIN_END_TIME, 0);
        long timeEnd = AppUtils.getDayEndTime(DATE.getFixedTimeStamp());
        if (timeEnd != mEndTime) {
            mEndTime = timeEnd;
            SPHelperTemp.getInstance().setLong(COIN_END_TIME, mEndTime);
            SPHelperTemp.getInstance().setBoolean(SHOW_30, false);
            SPHelperTemp.getInstance().setBoolean(SHOW_90, false);
            SPHelperTemp.getInstance().setBoolean(SHOW_180, false);
            mMapShowTime.clear();
        }
    }

    /**
     * 判断是否该弹金币弹框
     */
    private void checkCoinOrReadTime() {
        long currDate = DATE.currDate();
        long currentTimeMillis = DATE.getFixedTimeStamp();
        if (currentTimeMillis < mEndTime && currDate != mSpYMD) {
            ReadTimeBean readTime = PluginRely.getReadTimeData();
            int todayTime = readTime.getTodayReadTime() + readTime.getCurReadTime();
            boolean shown30;
            boolean shown90;
            boolean shown180;
            // The three flags are loaded from preferences on the first check of a day. Afterwards
            // they are read from the map, which is written together with the preferences whenever
            // a band fires and cleared by initCoinTime on a new day.
            if (mMapShowTime.isEmpty()) {
                shown30 = SPHelperTemp.getInstance().getBoolean(SHOW_30, false);
                shown90 = SPHelperTemp.getInstance().getBoolean(SHOW_90, false);
                shown180 = SPHelperTemp.getInstance().getBoolean(SHOW_180, false);
                mMapShowTime.put(SHOW_30, shown30);
                mMapShowTime.put(SHOW_90, shown90);
                mMapShowTime.put(SHOW_180, shown180);
            } else {
                // The map holds all three keys once filled, so these unboxings have values.
                shown30 = mMapShowTime.get(SHOW_30);
                shown90 = mMapShowTime.get(SHOW_90);
                shown180 = mMapShowTime.get(SHOW_180);
            }

            if (todayTime >= READ_TIME_30 && todayTime < READ_TIME_90 && !shown30) {
                // The flag is written right away, before any response, so a request that fails
                // still counts the band as done for today.
                getCoinData();
                SPHelperTemp.getInstance().setBoolean(SHOW_30, true);
                mMapShowTime.put(SHOW_30, true);
            } else if (todayTime >= READ_TIME_90 && todayTime < READ_TIME_180 && !shown90) {
                getCoinData();
                SPHelperTemp.getInstance().setBoolean(SHOW_90, true);
                mMapShowTime.put(SHOW_90, true);
            } else if (todayTime >= READ_TIME_180 && !shown180) {
                getCoinData();
                SPHelperTemp.getInstance().setBoolean(SHOW_180, true);
                mMapShowTime.put(SHOW_180, true);
            }
        }
    }

    /**
     * Kept so a tap while the dialog is showing does not open a second one, and so changeCoinPage
     * can dismiss it.
     */
    ZYDialog mCoinDialog;

    /**
     * Builds a new bottom dialog on every call unless one is already showing. It has a title with
     * today's amount, a tip, a coin image, the opt-out toggle and an exchange button.
     */
    final void showCoinDialog() {
        if (mCoinDialog == null || !mCoinDialog.isShowing()) {
            Context ctx = getContext();
            NightShadowLinearLayout layout = new NightShadowLinearLayout(ctx);
            // Half the display height minus 140 pixels: a 2340-pixel display gives 1030.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfor.DisplayHeight() / 2 - 140);
            layout.setBackgroundResource(R.drawable.bg_coin_dialog);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setLayoutParams(layoutParams);

            View view = new View(ctx);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dipToPixel2(17));
            view.setLayoutParams(viewParams);
            layout.addView(view);

            RelativeLayout funcLayout = new RelativeLayout(ctx);
            TextView title = new TextView(ctx);
            title.setTextColor(Color.BLACK);
            SpannableString sp = new SpannableString("今日已获得" + mTodayAmountGold + "金币");
            // The orange span runs from after the five-character prefix to before the
            // two-character suffix, which is exactly the number: 120 gives "今日已获得120金币", length
            // 10, and the span covers indices 5 to 8.
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#F97C25")), 5, sp.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(sp);
            title.setMaxLines(1);
            title.setTextSize(16);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            funcLayout.addView(title, titleParams);

            ImageView ivClose = new ImageView(ctx);
            ivClose.setImageResource(R.drawable.icon_coin_close);
            RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ivCloseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivCloseParams.rightMargin = AppUtils.dipToPixel2(30);
            funcLayout.addView(ivClose, ivCloseParams);
            layout.addView(funcLayout);

            TextView tvTip = new TextView(ctx);
            // A missing or empty server tip falls back to the string resource.
            if (!TextUtils.isEmpty(mTip)) {
                tvTip.setText(mTip);
            } else {
                tvTip.setText(R.string.coin_change_title);
            }
            tvTip.setMaxLines(2);
            tvTip.setTextSize(12);
            tvTip.setTextColor(Color.parseColor("#FFF97A29"));
            LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipParams.topMargin = AppUtils.dipToPixel2(10);
            tipParams.leftMargin = AppUtils.dipToPixel2(30);
            tipParams.rightMargin = AppUtils.dipToPixel2(30);
            layout.addView(tvTip, tipParams);

            ImageView ivGoldCoin = new ImageView(ctx);
            // Half the display width minus 60 pixels wide and one sixth of the display height
            // tall.
            LinearLayout.LayoutParams ivGoldCoinParams = new LinearLayout.LayoutParams(DeviceInfor.DisplayWidth(ctx) / 2 - 60, DeviceInfor.DisplayHeight() / 6);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            ivGoldCoin.setImageResource(R.drawable.icon_coin);
            layout.addView(ivGoldCoin, ivGoldCoinParams);

            LinearLayout llRation = new LinearLayout(ctx);
            LinearLayout.LayoutParams llRationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llRationParams.bottomMargin = AppUtils.dipToPixel2(10);
            llRation.setOrientation(LinearLayout.HORIZONTAL);
            llRation.setLayoutParams(llRationParams);
            llRation.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView ivRation = new ImageView(ctx);
            ivRation.setImageResource(R.drawable.bg_coin_select_ration);
            LinearLayout.LayoutParams ivRationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ivRationParams.gravity = Gravity.CENTER;
            ivRation.setLayoutParams(ivRationParams);
            // The image's selected state acts as the checkbox; tapping the text next to it toggles
            // the same state.
            ivRation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });

            TextView tvRation = new TextView(ctx);
            tvRation.setText("今日不再提醒");
            tvRation.setTextSize(13);
            tvRation.setGravity(Gravity.CENTER);
            tvRation.setTextColor(Color.parseColor("#59222222"));
            LinearLayout.LayoutParams tvRationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tvRationParams.gravity = Gravity.CENTER;
            llRation.addView(ivRation);
            llRation.addView(tvRation, tvRationParams);
            tvRation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivRation.setSelected(!ivRation.isSelected());
                }
            });

            layout.addView(llRation);


            TextView tvBottom = new TextView(ctx);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dipToPixel2(40));
            tvBottom.setLayoutParams(btnParams);
            btnParams.leftMargin = AppUtils.dipToPixel2(30);
            btnParams.rightMargin = AppUtils.dipToPixel2(30);
            btnParams.gravity = Gravity.CENTER_HORIZONTAL;
            tvBottom.setBackgroundResource(R.drawable.shape_coin_btn_press);
            tvBottom.setGravity(Gravity.CENTER);
            btnParams.bottomMargin = AppUtils.dipToPixel2(18);
            tvBottom.setText("去兑换好礼");
            tvBottom.setTypeface(Typeface.DEFAULT_BOLD);
            tvBottom.setTextColor(Color.WHITE);
            tvBottom.setTextSize(14);
            tvBottom.setClickable(true);
            layout.addView(tvBottom);

            // changeCoinPage dismisses this dialog first, so the dismiss listener runs before the
            // page opens.
            tvBottom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCoinPage();
                }
            });

            ivClose.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {
                    mCoinDialog.dismiss();


                }
            });

            // Aligned to the bottom, with a transparent window, and cancelled by a touch outside
            // it.
            mCoinDialog = ZYDialog.newDialog(ctx).setRootView(layout).setGravity(Gravity.BOTTOM).setTransparent(true).setCanceledOnTouchOutside(true).create();
            // Every dismissal writes the per-user COIN_UI_CLICK flag, whether it comes from the
            // close icon, an outside touch or the exchange button. A checked "今日不再提醒" stores
            // false, so the next click on the widget skips this dialog and goes straight to
            // changeCoinPage, and stores today as COIN_TIME_DAY, so checkCoinOrReadTime shows no
            // more dialogs today. Unchecked stores true.
            mCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (ivRation.isSelected()) {
                        SPHelperTemp.getInstance().setBoolean(Account.getInstance().getUserName() + "_" + "COIN_UI_CLICK", false);
                        mSpYMD = (int) DATE.currDate();
                        SPHelperTemp.getInstance().setInt(COIN_TIME_DAY, mSpYMD);
                    } else {
                        SPHelperTemp.getInstance().setBoolean(Account.getInstance().getUserName() + "_" + "COIN_UI_CLICK", true);
                    }
                }
            });
            mCoinDialog.show();
        }
    }

    /**
     * Dismisses the coin dialog and ignores rapid repeat taps. A logged-in user gets the coin
     * page, but only once its URL is known; otherwise login starts, and on success getCoinData
     * fetches the data, whose reply shows the dialog. The context must be an Activity, or the
     * casts throw.
     */
    final void changeCoinPage() {
        if (mCoinDialog != null && mCoinDialog.isShowing()) {
            mCoinDialog.dismiss();
        }
        if (!PluginRely.inQuickClick()) {
            if (PluginRely.isLoginSuccess()) {
                if (mGoldCoinUrl != null) {
                    PluginRely.startActivityOrFragmentForResult((Activity) getContext(), mGoldCoinUrl, null, -1, true);
                }
            } else {
                PluginRely.login((Activity) getContext(), new TaskImpl() {
                    @Override
                    protected void executeLogined(final Object arg) {
                        getCoinData();
                    }
                });
            }
        }
    }

    /**
     * Skipped without a network (type -1). It requests the gold-coin data for the current user
     * with source "readPop", and only the success event reaches the parser.
     */
    private void getCoinData() {
        int type = PluginRely.getNetTypeImmediately();
        if (type != -1) {
            String usrStr = Account.getInstance().getUserName();
            Map<String, String> params = new HashMap<String, String>();
            params.put("usr", usrStr);
            params.put("source", "readPop");
            String url = URL.appendURLParam(PluginRely.URL_BASE_PHP + "/zyus/user/goldcoin?" + AppUtils.getUrledParamStr(params));
            CALLBACK callback = new CALLBACK() {
                @Override
                public void onHttpEvent(Object URL, int eventId, Object param) {
                    if (eventId == Util.HTTP_EVENT_PASSPORT_LOGIN_GET_DATA_SUCC_OK) {
                        paresGetData(param);
                    }
                }
            };
            LOG.D(TAG, "request url = " + url);
            try {
                // A failure to start the request is printed, and nothing else happens.
                PluginRely.getUrlString(false, url, callback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析处理数据
     */
    final void paresGetData(Object param) {
        if (param != null && param instanceof String) {
            String result = (String) param;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object != null && object.has("code") && object.getInt("code") == 0) {
                        if (object.has("body")) {
                            JSONObject body = object.getJSONObject("body");
                            if (body.has("url")) {
                                mGoldCoinUrl = body.getString("url");
                            }
                            if (body.has("todayAmount")) {
                                mTodayAmountGold = body.getInt("todayAmount");
                            }
                            if (body.has("tip")) {
                                mTip = body.getString("tip");
                            }
                        }
                        // The dialog is shown through the view's handler, so it is built on the UI
                        // thread whatever thread delivered the reply.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showCoinDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
