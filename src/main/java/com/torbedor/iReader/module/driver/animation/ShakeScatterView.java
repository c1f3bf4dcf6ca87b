/*
 * Draws a shake icon with an optional text pill to its left, plus a background image and a
 * transition bitmap, and animates them in four modes: shake, hide, entry roll and transition swap.
 * The perform methods set the bitmaps, colors and mode. startAnimation then allocates that mode's
 * paints and rectangles, requests a layout so onMeasure positions them, and starts a
 * ValueAnimator. The animator's AnimationUpdateListener writes the offsets, rotation and alpha
 * that onDraw reads. An enabled shake also posts HideRunnable; while hideRunnable is non-null, new
 * shakes are refused until it runs, the view detaches, or clearAnimation runs.
 */
package com.torbedor.iReader.module.driver.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

public final class ShakeScatterView extends View {

    private Bitmap shakeBitmap;
    String text;
    private float textWidth;

    private int bgColor;
    private int textColor;

    private Paint bgPaint;
    private Paint textPaint;
    private Paint bitmapPaint;

    /**
     * Modes are 1 shake, 2 hide, 3 entry roll and 4 transition swap. getDuration, updateAlpha and
     * AnimationUpdateListener all branch on this value.
     */
    int mode = 1;

    private String type;

    public final void setType(String type) {
        this.type = type;
    }

    /**
     * Degrees by which onDraw turns the shake icon about its own center.
     */
    float rotation = 0;

    // 撕纸效果
    float offsetX = 0;
    float offsetY = 0;
    float alpha = 1;

    // 转场动画撕纸
    float alphaTrans = 1;

    // 文字
    float textOffsetX = 0;
    boolean textHidden = true;
    float contentWidth;
    private RectF titleRect;
    private RectF contentRect;
    private RectF textFillRect;
    private RectF textClipRect;
    // 背景
    private RectF baseRect;
    private RectF iconRect;
    private RectF shakeRect;
    // 轻翻
    private RectF transSmallRect;
    private RectF transRect;
    //转场动画撕纸效果
    private RectF transChangeRect;
    private Bitmap bgBitmap;
    Bitmap transBitmap;
    /**
     * Horizontal travel in px for the slide-ins and the transition swap, and also the view width
     * added beside the text.
     */
    static int bigSize = AppUtils.dipToPixel2(69);
    private boolean centeredLayout;


    /**
     * When false, the opening slide or roll phase of modes 1 and 3 is skipped or already over.
     */
    boolean keepAnimating = true;
    /**
     * When false, startAnimation runs no animator and updateAlpha uses the resting alpha.
     */
    boolean enabled = true;
    /**
     * False in mode 4, where the background image stays still and opaque while the icons move.
     */
    private boolean offsetEnabled = true;

    private ValueAnimator animator;

    private static int viewHeight = AppUtils.dipToPixel2(56);
    private static int textBoxHeight = AppUtils.dipToPixel2(28 + 9);
    private static int cornerRadius = AppUtils.dipToPixel2(33);
    private static int iconSize = AppUtils.dipToPixel2(24);
    private static int textTop = AppUtils.dipToPixel2(6 + 8 + 8);

    static {
        // 结果未使用
        AppUtils.dipToPixel2(11);
    }

    private static int gapSmall = AppUtils.dipToPixel2(8);
    private static int clipInset = AppUtils.dipToPixel2(11 - 5);
    private static int offsetSmall = AppUtils.dipToPixel2(4 / 2);
    private static int paddingStart = AppUtils.dipToPixel2(17);
    private static int bottomPad = AppUtils.dipToPixel2(16);
    private static int textPadBottom = AppUtils.dipToPixel2(16 - 1);
    private static int horizontalPad = AppUtils.dipToPixel2(14);
    private static int verticalPad = AppUtils.dipToPixel2(12);
    /**
     * Optional SVGA player placed beside the text. The listener shows its first frame during the
     * mode 1 rest.
     */
    SVGAImageView svgaView;

    public ShakeScatterView(Context context) {
        this(context, null);
    }

    public ShakeScatterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeScatterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures the text, then lays out each rectangle the current mode has allocated.
     * startAnimation creates those rectangles empty and calls requestLayout, so this must run
     * before onDraw uses them. The width is bigSize plus the text width, and the height is a fixed
     * 56 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!TextUtils.isEmpty(text)) {
            textWidth = textPaint.measureText(text);
        } else {
            textWidth = 0;
        }
        // The pill is the text plus one gapSmall on each side. For example, text 60 px wide with
        // gapSmall 16 px gives 92 px.
        contentWidth = gapSmall + textWidth + gapSmall;

        float layoutLeft;
        float layoutTop;

        // A centered layout (modes 3 and 4) places the icon paddingStart in from the top-left.
        // Otherwise the icon sits just right of the text, 18 dp down, with its left edge at
        // gapSmall + textWidth, which is 76 px in the example.
        if (centeredLayout) {
            layoutLeft = paddingStart;
            layoutTop = paddingStart;
        } else {
            layoutLeft = contentWidth - gapSmall;
            layoutTop = AppUtils.dipToPixel2(18);
        }

        // ShakeScatterView的真实宽度
        int viewWidth = (int) (bigSize + textWidth + .5f);

        float iconLeft = layoutLeft;
        float iconTop = layoutTop;
        float iconRight = iconLeft + iconSize;
        float iconBottom = iconTop + iconSize;

        if (svgaView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) svgaView.getLayoutParams();
            // Keeps the SVGA view's left edge 1 dp left of textWidth. The cast requires that view
            // to sit in a FrameLayout.
            layoutParams.leftMargin = (int) textWidth - AppUtils.dipToPixel2(1);
            svgaView.setLayoutParams(layoutParams);
        }

        if (iconRect == null) {
            iconRect = new RectF();
        }
        iconRect.set(iconLeft, iconTop, iconRight, iconBottom);
        // The transition bitmap's starting slot is the icon moved right by bigSize; mode 4 slides
        // it back onto the icon.
        if (transSmallRect != null)
            transSmallRect.set(iconLeft + bigSize, iconTop, iconRight + bigSize, iconBottom);

        // The background image box is the icon padded by horizontalPad on both sides, verticalPad
        // above and bottomPad below.
        if (baseRect != null)
            baseRect.set(iconLeft - horizontalPad, iconTop - verticalPad,
                    iconRight + horizontalPad, iconBottom + bottomPad);

        // The text clip box spans exactly the measured text after the left gap. Its bottom is
        // textBoxHeight, measured from the view top.
        if (titleRect != null) {
            float titleLeft = gapSmall;
            float titleTop = textTop;
            float titleRight = gapSmall + textWidth;
            titleRect.set(titleLeft, titleTop, titleRight, textBoxHeight);
        }

        // The pill box starts offsetSmall from the left, is contentWidth plus another offsetSmall
        // wide, and is textPadBottom tall.
        if (contentRect != null) {
            float textLeft = offsetSmall;
            float textTop1 = textTop;
            float textRight = offsetSmall + textLeft + contentWidth;
            float textBottom = textTop1 + textPadBottom;
            contentRect.set(textLeft, textTop1, textRight, textBottom);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * One listener instance is shared by every animator this view creates.
     */
    private AnimationUpdateListener updateListener = new AnimationUpdateListener(this);

    /**
     * The listener writes this on each frame: it stays true until the fraction reaches 1.
     */
    boolean animRunning;

    boolean nightMode;
    boolean darkBg;

    /**
     * Paints the pill, then the background image, the shake icon and the transition bitmap, so
     * later layers cover earlier ones. bitmapPaint is shared, so each layer sets its own alpha
     * before drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is contentRect moved by textOffsetX, clipped to contentRect with clipInset
        // trimmed off the right. As textOffsetX grows, the pill slides out past the clip and
        // disappears.
        if (!textHidden && !TextUtils.isEmpty(text)) {
            float x = contentRect.left + textOffsetX;
            textFillRect.set(x, contentRect.top, x + contentRect.width(), contentRect.bottom);
            textClipRect.set(contentRect.left, contentRect.top, contentRect.right - clipInset, contentRect.bottom);

            if (nightMode) {
                int alphaColor = AppUtils.getColorWithAlpha(0.1F, bgColor);
                bgPaint.setColor(alphaColor);
            } else {
                bgPaint.setColor(bgColor);
            }

            canvas.save();
            canvas.clipRect(textClipRect);
            canvas.drawRoundRect(textFillRect, cornerRadius, cornerRadius, bgPaint);
            canvas.restore();

            float titleX = titleRect.left + textOffsetX;
            float baselineY = contentRect.centerY();
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Centers the font's top-to-bottom box on contentRect. With a top of -20 and a bottom
            // of 5, the baseline lands 7.5 px below the center.
            baselineY = baselineY + (fontMetricsInt.bottom - fontMetricsInt.top) / 2f - fontMetricsInt.bottom;
            textPaint.setColor(textColor);

            canvas.save();
            // The text moves with the pill but is clipped to titleRect, so it never spills past
            // the measured text area.
            canvas.clipRect(titleRect);
            canvas.drawText(text, titleX, baselineY, textPaint);
            canvas.restore();
        }

        if (!isBitmapInvalid(bgBitmap)) {
            canvas.save();
            // 呼吸感撕纸
            float top;
            float bottom;
            float left;
            float right;
            // 避免转场动画撕碎
            if (offsetEnabled) {
                top = baseRect.top + offsetY;//向上撕去
                bottom = baseRect.bottom + offsetY;
                left = baseRect.left + offsetX;//向左撕去
                right = baseRect.right + offsetX;
                // Rounds alpha to the range 0 to 255; for example, 0.4 gives 102.
                int alphaInt = (int) (alpha * 255 + .5F);
                bitmapPaint.setAlpha(alphaInt);
            } else {
                top = baseRect.top;
                bottom = baseRect.bottom;
                left = baseRect.left;
                right = baseRect.right;
                bitmapPaint.setAlpha(255);
            }
            transRect.set(left, top, right, bottom);
            canvas.drawBitmap(bgBitmap, null, transRect, bitmapPaint);
            canvas.restore();
        }

        // The icon takes both offsets and the rotation. Rotating about shakeRect's center turns
        // the icon in place.
        if (!isBitmapInvalid(shakeBitmap)) {
            canvas.save();
            float top = iconRect.top + offsetY;
            float bottom = iconRect.bottom + offsetY;
            float left = iconRect.left + offsetX;
            float right = iconRect.right + offsetX;
            shakeRect.set(left, top, right, bottom);
            int alphaInt = (int) (alpha * 255 + .5F);
            bitmapPaint.setAlpha(alphaInt);
            canvas.rotate(rotation, shakeRect.centerX(), shakeRect.centerY());
            canvas.drawBitmap(shakeBitmap, null, shakeRect, bitmapPaint);
            canvas.restore();
        }

        // The transition bitmap uses alphaTrans and the shared offsets, but no rotation.
        if (!isBitmapInvalid(transBitmap)) {
            canvas.save();
            float top = transSmallRect.top + offsetY;
            float bottom = transSmallRect.bottom + offsetY;
            float left = transSmallRect.left + offsetX;
            float right = transSmallRect.right + offsetX;
            transChangeRect.set(left, top, right, bottom);
            int alphaInt = (int) (alphaTrans * 255 + .5F);
            bitmapPaint.setAlpha(alphaInt);
            canvas.drawBitmap(transBitmap, null, transChangeRect, bitmapPaint);
            canvas.restore();
        }
    }

    public final void setSvgaImageView(SVGAImageView svgaView) {
        this.svgaView = svgaView;
    }

    /**
     * Prepares state for the current mode, then starts its animator. Modes 1, 3 and 4 make fresh
     * rectangles and paints, which onMeasure fills on the coming layout pass. Mode 2 allocates
     * nothing and reuses mode 1's objects.
     */
    final void startAnimation() {
        if (mode == 1) {//老版本摇摇动画
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            textPaint = new Paint();
            textPaint.setTextSize(AppUtils.dipToPixel2(10));
            textPaint.setAntiAlias(true);
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            titleRect = new RectF();
            contentRect = new RectF();
            textFillRect = new RectF();
            textClipRect = new RectF();
            iconRect = new RectF();
            shakeRect = new RectF();

            // Mode 1 shows only the pill and the icon, so both other bitmaps are dropped. The text
            // is reset here, and performShakeScatterAnim sets it again after this method returns.
            transBitmap = null;
            bgBitmap = null;

            text = "";
            // A disabled shake starts without the slide-in.
            keepAnimating = enabled;
            updateAlpha();
        }

        if (mode == 3) {//书城进入轻翻效果
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bgBitmap = BitmapFactory.decodeResource(getContext().getResources(), com.torbedor.iReader.bookbrowser.R.drawable.trans_inter_bg);
            iconRect = new RectF();
            shakeRect = new RectF();
            baseRect = new RectF();
            transRect = new RectF();

            offsetEnabled = true;
            keepAnimating = true;
            updateAlpha();

            text = "";
        }

        if (mode == 4) {//阅读页轻翻效果
            // In mode 4 the background image stays fixed and opaque while the icons swap.
            offsetEnabled = false;
            bgBitmap = BitmapFactory.decodeResource(getContext().getResources(), com.torbedor.iReader.bookbrowser.R.drawable.trans_inter_bg);
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            iconRect = new RectF();
            shakeRect = new RectF();
            baseRect = new RectF();
            transRect = new RectF();

            // transChangeRect is created together with transSmallRect, so onDraw can use both once
            // the first exists.
            if (transSmallRect == null) {
                transSmallRect = new RectF();
                transChangeRect = new RectF();
            }
            updateAlpha();

            text = "";
        }

        animRunning = false;
        nightMode = PluginRely.getEnableNight();
        requestLayout();

        if (enabled) {
            // A running animator is left as it is: its duration stays that of the mode it started
            // for, while the listener reads the new mode on later frames. Otherwise, any old
            // animator is cancelled and detached before a new 0 to 1 animator of getDuration()
            // starts.
            if (animator == null || !animator.isRunning()) {
                if (animator != null) {
                    animator.cancel();
                    animator.removeAllListeners();
                    animator = null;
                }
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(getDuration());
                animator.addUpdateListener(updateListener);
                animator.start();
            }
            // An enabled shake schedules the 15 s auto-hide only when the view is attached (has a
            // handler) and none is pending. Once hideRunnable is set, inAnimating returns true.
            if (mode == 1) {
                Handler handler = getHandler();
                if (handler != null && hideRunnable == null) {
                    hideRunnable = new HideRunnable(this);
                    handler.postDelayed(hideRunnable, 15000);
                }
            }
        }
        String spKey;//记录老版本摇摇判断该摇摇有没有进行过动画播放
        // Every start, including hides, stores the current time under the user name and the type
        // joined by a dash. A null type puts the text null into the key.
        spKey = PluginRely.getUserName() + "-" + type;
        SPHelperTemp.getInstance().setLong(spKey, System.currentTimeMillis());
    }

    /**
     * Milliseconds per mode: 3000, 300, 1000 and 200 for modes 1 to 4, and 0 for any other mode.
     */
    final long getDuration() {
        return mode == 1 ? 3000 : (mode == 2 ? 300 : (mode == 3 ? 1000 : (mode == 4 ? 200 : 0)));
    }

    /**
     * Applies new pill colors and recomputes the alpha for the current night setting.
     */
    public final void performOnThemeChange(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        nightMode = PluginRely.getEnableNight();
        updateAlpha();
        invalidate();
    }

    /**
     * Modes 3 and 4 always use alpha 1. For modes 1 and 2, an enabled, running animation uses 1,
     * or 0.4 in night mode or on one of three dark backgrounds. Otherwise the alpha is 0.5, or 0.2
     * in those themes. darkBg is stored for the listener's slide-in.
     */
    void updateAlpha() {
        int bgColor = PluginRely.getRenderConfig().getBgColor();
        darkBg = bgColor == Color.BLACK
                || bgColor == 0xFF001D29
                || bgColor == 0xFF393430;
        boolean transAnim = mode == 3 || mode == 4;
        boolean scatterEnabled = enabled && animRunning;
        if (transAnim) {
            alpha = 1F;
        } else {
            if (scatterEnabled) {
                alpha = (nightMode || darkBg) ? 0.4F : 1F;
            } else {
                alpha = (nightMode || darkBg) ? 0.2F : 0.5F;
            }
        }
    }

    static boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * The pending auto-hide. While it is non-null, inAnimating returns true and new shakes are
     * refused.
     */
    Runnable hideRunnable;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending auto-hide, and clears it so a later shake is accepted.
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunnable);
        }
        hideRunnable = null;
    }

    public final boolean inAnimating() {
        // True from scheduling the auto-hide until it runs, or a detach or clearAnimation resets
        // it.
        return hideRunnable != null;
    }

    /*
     * 摇摇开启
     * */
    public final void performShakeScatterAnim(
            Bitmap newBitmap, String showText,
            int bgColor, int textColor, boolean enabled) {
        // Ignored while an earlier shake's auto-hide is pending.
        if (isBitmapInvalid(newBitmap) || inAnimating()) {
            return;
        }
        shakeBitmap = newBitmap;
        this.bgColor = bgColor;
        this.textColor = textColor;
        mode = 1;
        centeredLayout = false;
        this.enabled = enabled;
        // startAnimation runs before the text is set. The layout it requests runs later, so
        // onMeasure still measures the new text.
        startAnimation();
        // A disabled shake keeps empty text and the resting alpha, and startAnimation starts no
        // animator for it.
        if (!enabled) {
            updateAlpha();
        } else {
            if (!TextUtils.isEmpty(showText)) {
                // Longer text is cut to its first 12 characters; a 15-character text keeps
                // characters 0 to 11.
                if (showText.length() > 12) {
                    text = showText.substring(0, 12);
                } else {
                    text = showText;
                }
            } else {
                text = "";
            }
        }
    }

    /**
     * Entry roll in mode 3 with a centered icon. enabled is forced true, so the animator runs.
     */
    public final void performTransInAnim(Bitmap newBitmap) {
        if (isBitmapInvalid(newBitmap)) {
            return;
        }
        shakeBitmap = newBitmap;
        enabled = true;
        centeredLayout = true;
        mode = 3;
        startAnimation();
    }

    //阅读页的转场动画图
    public final void performTransChangeAnim(Bitmap newBitmap) {
        if (isBitmapInvalid(newBitmap)) {
            return;
        }
        // If no icon is shown yet, the new bitmap simply becomes the icon without animating,
        // because enabled is false. Otherwise it becomes the transition bitmap, which the 200 ms
        // mode 4 animation slides in over the old icon.
        enabled = (shakeBitmap != null);
        centeredLayout = true;
        mode = 4;
        startAnimation();
        if (shakeBitmap == null) {
            shakeBitmap = newBitmap;
            transBitmap = null;
            updateAlpha();
        } else {
            transBitmap = newBitmap;
        }
    }

    /**
     * Drops both icon bitmaps so onDraw skips them. It also clears hideRunnable, so inAnimating
     * returns false and a new shake is accepted.
     */
    @Override
    public final void clearAnimation() {
        shakeBitmap = null;
        transBitmap = null;
        hideRunnable = null;
    }

}
