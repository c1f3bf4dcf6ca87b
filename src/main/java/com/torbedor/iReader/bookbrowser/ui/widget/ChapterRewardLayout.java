/*
 * Builds, in code, a chapter-reward badge: a tip label, a pill with rounded right corners showing
 * a count such as "x10", and an icon drawn over the pill's left end. The host drives it through
 * transact. The info command sets the count and the status; status 1 starts a looping shake on the
 * icon, and any other status ends it. Both that command and the theme command then pick alpha and
 * icon for a dark or light reading background. A click replies to the stored BackCallable only
 * when status is 1; otherwise it shows a toast.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 章节阅读奖励布局
 */
public class ChapterRewardLayout extends RelativeLayout implements IPluginView {
    private TextView    tvTip;
    private TextView    tvCount;
    private LinearLayout tvCountLayout;
    private ImageView   icon;
    private float topRightRadius    = AppUtils.dipToPixel2(20);
    private float bottomRightRadius = topRightRadius;
    BackCallable     callable;
    /**
     * Eight values in GradientDrawable.setCornerRadii order, as x/y pairs for top-left, top-right,
     * bottom-right and bottom-left, so the left corners stay square and the right ones are
     * rounded. Field initializers run in declaration order, so both radius fields hold their
     * values by the time this array is built.
     */
    float[] radius = {0, 0, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, 0, 0};
    /**
     * Reward state set by transact; only 1 counts as claimable, both for clicks and for the icon
     * choice. It starts at 0, so a fresh badge is disabled until the info command arrives.
     */
    int     status;

    public ChapterRewardLayout(Context context) {
        this(context, null);
    }

    public ChapterRewardLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterRewardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setPadding(0, (int) AppUtils.dipToPixel4(2.5f), 0, (int) AppUtils.dipToPixel4(2.5f));
        tvTip = new TextView(context);
        tvTip.setId(R.id.id_tips);
        tvTip.setText("章节阅读奖励");
        tvTip.setGravity(Gravity.CENTER);
        tvTip.setTextColor(0xff94663b);
        tvTip.setTextSize(10);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dipToPixel2(15));
        layoutParams.addRule(CENTER_VERTICAL);
        addView(tvTip, layoutParams);
        icon = new ImageView(context);
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dipToPixel2(20));
        layoutParams3.addRule(RelativeLayout.RIGHT_OF, tvTip.getId());
        layoutParams3.addRule(CENTER_VERTICAL);
        // The icon and the count pill are both placed right of the tip. The icon's left margin is
        // dipToPixel2(2) against the pill's dipToPixel2(10), so the icon overlaps the pill's left
        // end.
        layoutParams3.leftMargin = AppUtils.dipToPixel2(2);
        icon.setImageResource(R.drawable.ic_chapter_reward);
        tvCountLayout = new LinearLayout(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(0, 0);
        drawable.setColor(Color.parseColor("#F7D584"));
        tvCountLayout.setBackgroundDrawable(drawable);
        tvCount = new TextView(context);
        tvCount.setText("x10");
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setTextSize(10);
        tvCount.setTextColor(0xff94663b);
        LinearLayout.LayoutParams countlayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.dipToPixel2(15));
        // The wide left margin keeps the count text clear of the icon that overlaps this end of
        // the pill.
        countlayoutParams2.leftMargin = AppUtils.dipToPixel2(16);
        countlayoutParams2.rightMargin = AppUtils.dipToPixel2(8);
        countlayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        tvCountLayout.addView(tvCount, countlayoutParams2);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dipToPixel2(16));
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, tvTip.getId());
        layoutParams2.leftMargin = AppUtils.dipToPixel2(10);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        tvCountLayout.setLayoutParams(layoutParams2);
        addView(tvCountLayout);
        // The icon is added after the pill so it is drawn on top of it.
        addView(icon, layoutParams3);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks for which AppUtils.inQuickClick() reports true are ignored, and status
                // must be 1 before the callback hears of a click.
                if (!AppUtils.inQuickClick()) {
                    if (status != 1) {
                        PluginRely.showToast("读的太快啦，请认真阅读1章后领取～");
                        return;
                    }
                    if (callable != null) {
                        // The reply carries only a command name; no count or status goes back to
                        // the host.
                        Bundle args = new Bundle();
                        args.putString("transact_command", "command_chapterreward_click");
                        callable.onReply(args, new Object[0]);
                    }
                }
            }
        });
    }

    @Override
    public Bundle transact(Bundle bundle, BackCallable backCallable) {
        // A null bundle becomes an empty command, which matches no case and leaves the view
        // unchanged.
        String command = bundle == null ? "" : bundle.getString("transact_command");
        Log.e("djp", "transact " + command);
        switch (command) {
            case "command_chapterreward_info":
                int count = bundle.getInt("param_chapterreward_count");
                tvCount.setText("x" + count);
                status = bundle.getInt("param_chapterreward_status");
                if (status == 1) {
                    // Starts, or restarts, the shared animator; see setRewardAnimation.
                    setRewardAnimation();
                } else if (anima != null) {
                    anima.end();
                }
            // There is no break above: the info command falls through to here, so the icon
            // drawable follows the new status at once. For example, status 1 on a dark background
            // gives alpha 0.65 and the night icon, while status 0 gives the disabled night icon.
            case "command_theme_change":
                if (AppUtils.isReadDarkBg(getContext())) {
                    tvCountLayout.setAlpha(0.65f);
                    tvTip.setAlpha(0.65f);
                    tvCount.setAlpha(0.65f);
                    if (status == 1) {
                        icon.setImageResource(R.drawable.ic_chapter_reward_night);
                    } else {
                        icon.setImageResource(R.drawable.ic_chapter_reward_night_disable);
                    }
                } else {
                    tvCountLayout.setAlpha(1f);
                    tvTip.setAlpha(1f);
                    tvCount.setAlpha(1f);
                    if (status == 1) {
                        icon.setImageResource(R.drawable.ic_chapter_reward);
                    } else {
                        icon.setImageResource(R.drawable.ic_chapter_reward_disable);
                    }
                }
                break;
        }
        // Always returns null; results go back only through the click callback.
        return null;
    }

    /**
     * Created on the first claimable status and reused afterwards, so later calls just restart the
     * same animation.
     */
    private ObjectAnimator anima;

    private void setRewardAnimation() {
        if (icon != null && anima != null) {
            anima.start();
        } else if (icon != null) {
            int shakeDegree = AppUtils.dipToPixel2(6);
            // Rotation keyframes at 0, 0.2, 0.4, 0.6, 0.8 and 1 swing from 0 to -shakeDegree and
            // +shakeDegree twice, then back to 0. Each cycle therefore ends where it began and
            // repeats without a jump.
            PropertyValuesHolder kf0 = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                    Keyframe.ofFloat(0f, 0),
                    Keyframe.ofFloat(.2f, -shakeDegree),
                    Keyframe.ofFloat(.4f, shakeDegree),
                    Keyframe.ofFloat(.6f, -shakeDegree),
                    Keyframe.ofFloat(.8f, shakeDegree),
                    Keyframe.ofFloat(1f, 0)
            );
            // One shake lasts 1000 ms and loops forever; the 800 ms start delay comes before the
            // first cycle of each start.
            anima = ObjectAnimator.ofPropertyValuesHolder(icon, kf0).setDuration(1000);
            anima.setRepeatCount(ValueAnimator.INFINITE);
            anima.setStartDelay(800);
            anima.start();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // AppUtils adjusts the parent's top margin only when the badge sits in a LinearLayout
        // whose own params are FrameLayout.LayoutParams. The same step reruns on configuration
        // change and in onResume, so the margin follows screen changes.
        if (this.getParent() != null && this.getParent() instanceof LinearLayout) {
            if (((ViewGroup) this.getParent()).getLayoutParams() != null
                    && ((ViewGroup) this.getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) this.getParent()).getLayoutParams();
                AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) this.getParent(), layoutParams);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getParent() != null && this.getParent() instanceof LinearLayout) {
            if (((ViewGroup) this.getParent()).getLayoutParams() != null
                    && ((ViewGroup) this.getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) this.getParent()).getLayoutParams();
                AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) this.getParent(), layoutParams);
            }
        }
    }

    @Override
    public void onResume() {
        if (this.getParent() != null && this.getParent() instanceof LinearLayout) {
            if (((ViewGroup) this.getParent()).getLayoutParams() != null
                    && ((ViewGroup) this.getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ViewGroup) this.getParent()).getLayoutParams();
                AppUtils.setLayoutParamsTopMarginOfDiffShapeScreen((ViewGroup) this.getParent(), layoutParams);
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setBackCallable(BackCallable cb) {
        // The stored callback receives the claim command from the click listener; until it is set,
        // claimable clicks do nothing.
        callable = cb;
    }

}
