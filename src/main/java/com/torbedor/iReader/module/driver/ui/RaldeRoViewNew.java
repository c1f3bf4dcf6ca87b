/*
 * Draws a small animated badge: an icon bitmap, an optional glow behind it, an optional second
 * bitmap that slides in to take the icon's place, and a rounded text bubble that slides in and out
 * beside the icon. Callers start one of three flows through the public perform methods. Each one
 * sets state and calls refreshState, which reallocates the paints and rects for that state,
 * requests layout and starts a ValueAnimator whose length depends on state. The animator reports
 * each frame to a listener built with this view. The package-private frame methods turn a progress
 * value into offsets, rotation, alphas and a text slide, which the rects from onMeasure and the
 * draw methods then use. A dismiss task posted for 15 seconds marks the shake flow as busy, and
 * onDismissTimeout moves the view to the idle state.
 */
package com.torbedor.iReader.module.driver.ui;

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

public class RaldeRoViewNew extends View {

    /**
     * All dimensions are converted from dp once, when the class loads, through
     * AppUtils.dipToPixel2; onMeasure and the draw methods combine them with the measured text
     * width.
     */
    public static final int cornerRadius = AppUtils.dipToPixel2(33);
    public static final int textTop = AppUtils.dipToPixel2(22);
    public static final int textBottom = AppUtils.dipToPixel2(37);
    public static final int iconSize = AppUtils.dipToPixel2(24);
    public static final int startMargin = AppUtils.dipToPixel2(17);
    public static final int margin = AppUtils.dipToPixel2(8);
    public static final int bgHeight = AppUtils.dipToPixel2(15);
    public static final int baseWidth = AppUtils.dipToPixel2(69);
    public static final int baseHeight = AppUtils.dipToPixel2(56);
    public static final int sidePadding = AppUtils.dipToPixel2(14);
    public static final int topPadding = AppUtils.dipToPixel2(12);
    public static final int smallGap = AppUtils.dipToPixel2(11);
    public static final int tinyOffset = AppUtils.dipToPixel2(2);
    public static final int clipInset = AppUtils.dipToPixel2(6);
    /**
     * bubblePaint is shared by every bitmap draw, so each bitmap draw method sets its alpha just
     * before drawing instead of relying on the previous value.
     */
    private Paint bgPaint;
    private Paint textPaint;
    private Paint bubblePaint;

    /**
     * Base bounds are set in onMeasure, and the paired rects (rotatedIconRect, glowBitmapRect,
     * sideBitmapRect, bubbleRect) are reused each frame for the shifted copies. textRect and
     * textBgRect exist only after the shake init, and sideRect only after the change init, which
     * is why onMeasure null-checks them.
     */
    private RectF textRect;
    private RectF textBgRect;
    private RectF bubbleRect;
    private RectF bubbleClipRect;
    private RectF iconRect;
    private RectF rotatedIconRect;
    private RectF glowRect;
    private RectF glowBitmapRect;
    private RectF sideRect;
    private RectF sideBitmapRect;

    /**
     * When true, the glow follows the icon's offset and alpha, as in the transition-in flow; when
     * false, it stays fixed and fully opaque, as in the change flow.
     */
    private boolean glowMode = true;
    /**
     * Gates the opening slide of the shake and wobble frames; it is cleared once elapsed passes
     * the entry window, so the slide does not replay until an init method sets it again.
     */
    private boolean animActive = true;

    private boolean nightMode;
    private boolean textHidden = true;
    private boolean darkBackground;
    public static final int bottomPadding = AppUtils.dipToPixel2(16);

    private String mText;
    private int textColor;
    private int bubbleColor;

    private Bitmap mainBitmap;
    private Bitmap changeBitmap;
    private Bitmap glowBitmap;
    private Runnable dismissRunnable;
    /**
     * The per-frame transform is written by the frame methods and read by the draw methods:
     * offsets are raw pixels, rotation is in degrees, and alphas are 0 to 1 fractions scaled to
     * 0..255 when drawing.
     */
    private float rotation = 0f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float alpha = 1f;
    private float changeAlpha = 1f;
    private float textWidth;
    private float contentWidth;
    /**
     * Pushes both the bubble and the text to the right; 0 means fully in place, and contentWidth
     * means pushed out past the clip.
     */
    private float textOffset = 0f;

    /**
     * Cleared by every refreshState; together with visible, it decides whether refreshAlpha picks
     * the full or the dimmed level.
     */
    boolean stateReady;
    boolean visible = true;

    /**
     * Picks the icon position in onMeasure: a fixed corner for the transition flows, or just to
     * the right of the text for the shake flow.
     */
    private boolean transitionIn;
    private String mType;

    /**
     * The type becomes part of the preference key that refreshState stamps with the current time.
     */
    public void setType(String type) {
        this.mType = type;
    }

    // 1: shake, 2: idle, 3: transition in, 4: transition change
    int state = 1;

    public RaldeRoViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RaldeRoViewNew(Context context) {
        this(context, null);
    }

    public RaldeRoViewNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Derives every layout rect from the text width. contentWidth adds a margin on each side, the
     * shake-flow icon starts one margin after the text, and the view is textWidth + baseWidth wide
     * at a fixed baseHeight. For example, textWidth 40.6 px and baseWidth 138 px give (int)179.1 =
     * 179. textPaint must exist whenever mText is non-empty; only initShakePaints creates it, and
     * only the shake flow sets non-empty text.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float iconTop;
        float iconLeft;
        float iconRight;
        float iconBottom;
        if (!TextUtils.isEmpty(mText)) {
            textWidth = textPaint.measureText(mText);
        } else {
            textWidth = 0;
        }
        contentWidth = textWidth + margin + margin;
        if (transitionIn) {
            iconLeft = startMargin;
            iconTop = startMargin;
            iconRight = iconLeft + iconSize;
            iconBottom = iconTop + iconSize;
        } else {
            iconLeft = contentWidth - margin;
            iconTop = AppUtils.dipToPixel2(18);
            iconRight = iconLeft + iconSize;
            iconBottom = iconTop + iconSize;
        }
        if (svgaImageView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) svgaImageView.getLayoutParams();
            // The SVGA view's left margin tracks the text width, truncated to int, minus 1 dp; the
            // cast requires its layout params to be FrameLayout params.
            layoutParams.leftMargin = (int) textWidth - AppUtils.dipToPixel2(1);
            svgaImageView.setLayoutParams(layoutParams);
        }
        if (iconRect == null) {
            iconRect = new RectF();
        }
        iconRect.set(iconLeft, iconTop, iconRight, iconBottom);
        if (sideRect != null) {
            // The icon slot shifted one baseWidth to the right, where the incoming bitmap starts
            // before the shared offsetX moves it.
            sideRect.set(iconLeft + baseWidth, iconTop, iconRight + baseWidth, iconBottom);
        }
        if (glowRect != null) {
            // The glow extends past the icon by sidePadding on both sides, topPadding above and
            // bottomPadding below.
            glowRect.set(iconLeft - sidePadding, iconTop - topPadding, iconRight + sidePadding, iconBottom + bottomPadding);
        }
        if (textRect != null) {
            float textLeft = margin;
            float textTopFinal = textTop;
            float textRight = textLeft + textWidth;
            float textBottomFinal = textBottom;
            textRect.set(textLeft, textTopFinal, textRight, textBottomFinal);
        }
        if (textBgRect != null) {
            // The bubble background spans the text plus both margins, starts tinyOffset from the
            // left edge, and is bgHeight tall from textTop.
            float bgLeft = tinyOffset;
            float bgTop = textTop;
            float bgRight = bgLeft + tinyOffset + contentWidth;
            float bgBottom = bgTop + bgHeight;
            textBgRect.set(bgLeft, bgTop, bgRight, bgBottom);
        }
        setMeasuredDimension((int) (textWidth + baseWidth + 0.5f), baseHeight);
    }

    @Override protected void onDraw(Canvas canvas) {
        // The bubble and text are drawn first so the glow and bitmaps paint over them.
        drawTextIfShown(canvas);
        drawLayers(canvas);
    }

    private SVGAImageView svgaImageView;

    public void setSvgaImageView(SVGAImageView svgaImageView) {
        this.svgaImageView = svgaImageView;
    }

    /**
     * The glow goes under the icon, and the incoming bitmap goes over it.
     */
    private void drawLayers(Canvas canvas) {
        drawGlow(canvas);
        drawMainBitmap(canvas);
        drawChangeBitmap(canvas);
    }

    private void drawChangeBitmap(Canvas canvas) {
        if (!isBitmapInvalid(changeBitmap)) {
            canvas.save();
            // Starts at sideRect and moves by the shared offsets; sideRect is allocated by
            // initTransChange, which performTransChangeAnim always runs before setting
            // changeBitmap.
            float top = sideRect.top + offsetY;
            float bottom = sideRect.bottom + offsetY;
            float left = sideRect.left + offsetX;
            float right = sideRect.right + offsetX;
            sideBitmapRect.set(left, top, right, bottom);
            // Rounds the 0..1 fraction onto 0..255; for example, 0.5 gives 127.5 + 0.5, which is
            // 128.
            int alpha_int = (int) (255.0f * changeAlpha + 0.5f);
            bubblePaint.setAlpha(alpha_int);
            canvas.drawBitmap(changeBitmap, null, sideBitmapRect, bubblePaint);
            canvas.restore();
        }
    }

    private void drawGlow(Canvas canvas) {
        if (!isBitmapInvalid(glowBitmap)) {
            canvas.save();
            float top;
            float bottom;
            float left;
            float right;
            if (glowMode) {
                top = glowRect.top + offsetY;
                bottom = glowRect.bottom + offsetY;
                left = glowRect.left + offsetX;
                right = glowRect.right + offsetX;
                int alpha_int = (int) (255.0f * alpha + 0.5f);
                bubblePaint.setAlpha(alpha_int);
            } else {
                top = glowRect.top;
                bottom = glowRect.bottom;
                left = glowRect.left;
                right = glowRect.right;
                bubblePaint.setAlpha(255);
            }
            glowBitmapRect.set(left, top, right, bottom);
            canvas.drawBitmap(glowBitmap, null, glowBitmapRect, bubblePaint);
            canvas.restore();
        }
    }

    private void drawBubble(Canvas canvas) {
        // The bubble is the background rect shifted right by textOffset, clipped to the unshifted
        // rect minus clipInset on the right, so the part pushed past that edge is cut off as the
        // bubble slides out.
        float left = textBgRect.left + textOffset;
        float right = left + textBgRect.width();
        bubbleRect.set(left, textBgRect.top, right, textBgRect.bottom);
        bubbleClipRect.set(textBgRect.left, textBgRect.top, textBgRect.right - clipInset, textBgRect.bottom);
        // In night mode, the bubble color is passed through AppUtils.getColorWithAlpha with 0.1
        // before painting.
        if (nightMode) {
            int colorWithAlpha = AppUtils.getColorWithAlpha(0.1f, bubbleColor);
            bgPaint.setColor(colorWithAlpha);
        } else {
            bgPaint.setColor(bubbleColor);
        }
        canvas.save();
        canvas.clipRect(bubbleClipRect);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, bgPaint);
        canvas.restore();
    }

    private void drawTextIfShown(Canvas canvas) {
        if (!isTextHidden() && !TextUtils.isEmpty(mText)) {
            drawBubble(canvas);
            drawText(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        float x = textRect.left + textOffset;
        // Centers the text vertically on the background with baseline = centerY + (bottom - top) /
        // 2 - bottom; font metrics with top -12 and bottom 3 put the baseline 4.5 px below
        // centerY.
        float y = textBgRect.centerY() + (textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2.0f - textPaint.getFontMetricsInt().bottom;
        textPaint.setColor(textColor);
        canvas.save();
        // Clipping to textRect hides whatever part of the text textOffset has pushed past the text
        // area.
        canvas.clipRect(textRect);
        canvas.drawText(mText, x, y, textPaint);
        canvas.restore();
    }

    private void drawMainBitmap(Canvas canvas) {
        if (!isBitmapInvalid(mainBitmap)) {
            canvas.save();
            float top = iconRect.top + offsetY;
            float bottom = iconRect.bottom + offsetY;
            float left = iconRect.left + offsetX;
            float right = iconRect.right + offsetX;
            rotatedIconRect.set(left, top, right, bottom);
            int alpha_int = (int) (255.0f * alpha + 0.5f);
            bubblePaint.setAlpha(alpha_int);
            // Rotates about the shifted rect's center, so the icon spins in place while it slides.
            canvas.rotate(rotation, rotatedIconRect.centerX(), rotatedIconRect.centerY());
            canvas.drawBitmap(mainBitmap, null, rotatedIconRect, bubblePaint);
            canvas.restore();
        }
    }

    /**
     * Runs the init for the new state before the layout request and the animator, because
     * onMeasure and the draw methods read the rects it allocates. State 2 has no init and keeps
     * the current rects and bitmaps.
     */
    private void refreshState() {
        if (state == 1) {
            initShakePaints();
        }
        if (state == 3) {
            initTransIn();
        }
        if (state == 4) {
            initTransChange();
        }
        stateReady = false;
        nightMode = PluginRely.getEnableNight();
        requestLayout();
        // An invisible call only resets state: it starts no animator and no dismiss timer.
        if (visible) {
            startAnimator();
            if (state == 1) {
                scheduleDismiss();
            }
        }
        // Every refresh, visible or not, stores the current time under the user name and type
        // joined by a dash; user "u" and type "t" give the key "u-t".
        String spKey = PluginRely.getUserName() + "-" + mType;
        SPHelperTemp.getInstance().setLong(spKey, System.currentTimeMillis());
    }

    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener = new RaldeRoViewNewAnimListener(this);

    /**
     * A running animator is left alone, so a state change mid-run keeps the old duration. Only a
     * missing or finished animator is replaced by a fresh 0-to-1 animator with the current state's
     * duration.
     */
    private void startAnimator() {
        if (animator == null || !animator.isRunning()) {
            if (animator != null) {
                animator.cancel();
                animator.removeAllListeners();
                animator = null;
            }
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(getAnimDuration());
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }

    /**
     * The frame methods also call this to turn progress into milliseconds, so they depend on state
     * at call time; an unknown state gives 0.
     */
    private long getAnimDuration() {
        if (state == 1) {
            return 3000L;
        } else if (state == 2) {
            return 300L;
        } else if (state == 3) {
            return 1000L;
        } else if (state == 4) {
            return 200L;
        }
        return 0L;
    }

    /**
     * Alpha is chosen again because night mode may have changed.
     */
    public void performOnThemeChange(int bubbleColor, int textColor) {
        // The colors are only stored and repainted; no relayout is needed because text width does
        // not depend on them.
        this.bubbleColor = bubbleColor;
        this.textColor = textColor;
        nightMode = PluginRely.getEnableNight();
        refreshAlpha();
        invalidate();
    }

    /**
     * Maps progress through the 3000 ms shake onto a millisecond timeline: slide in, two wobbles,
     * a hop, a rest, then the bubble slides in. The windows are half-open and checked
     * independently. Gaps such as 820 to 970 and 2600 to 2800 set nothing, so the previous frame's
     * values persist.
     */
    void updateShakeFrame(float progress) {
        float elapsed = progress * getAnimDuration();
        // For the first 200 ms, the icon slides left from baseWidth to 0 while alpha rises from 0
        // to 1, or to 0.4 in night mode or on a dark page; at 100 ms, offsetX is half of
        // baseWidth. Any frame at or past 200 clears animActive.
        if (elapsed < 200 && animActive) {
            textHidden = true;
            textOffset = 0;
            offsetY = 0;
            rotation = 0;
            offsetX = (200.0f - elapsed) / 200.0f * baseWidth;
            if (!nightMode && !darkBackground) {
                alpha = (elapsed / 200.0f) * 1.0f;
            } else {
                alpha = (elapsed / 200.0f) * 0.4f;
            }
        } else {
            animActive = false;
        }
        if ((elapsed >= 200 && elapsed < 300) || (elapsed >= 460 && elapsed < 660)) {
            textHidden = true;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            rotation = 0;
            refreshAlpha();
        }
        // Each wobble tilts from 0 to 10 degrees and back, then from 0 to -10 and back, in 40 ms
        // legs at 0.25 degrees per ms. The windows from 660 repeat those from 300; at 320 ms,
        // rotation is 5.
        if (elapsed >= 300 && elapsed < 340) {
            textHidden = true;
            rotation = (elapsed - 300) * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        if (elapsed >= 660 && elapsed < 700) {
            textHidden = true;
            rotation = (elapsed - 660) * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        if (elapsed >= 340 && elapsed < 380) {
            textHidden = true;
            rotation = (380 - elapsed) * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        if (elapsed >= 700 && elapsed < 740) {
            textHidden = true;
            rotation = (740 - elapsed) * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        if (elapsed >= 380 && elapsed < 420) {
            textHidden = true;
            rotation = (elapsed - 380) * -1 * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        if (elapsed >= 740 && elapsed < 780) {
            textHidden = true;
            rotation = (elapsed - 740) * -1 * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        if (elapsed >= 420 && elapsed < 460) {
            textHidden = true;
            rotation = (460 - elapsed) * -1 * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        if (elapsed >= 780 && elapsed < 820) {
            textHidden = true;
            rotation = (820 - elapsed) * -1 * 0.25f;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            refreshAlpha();
        }
        // A hop: offsetY goes from 0 to -20 px over 130 ms and back over 100 ms; at 1035 ms it is
        // -10.
        if (elapsed >= 970 && elapsed < 1100) {
            textHidden = true;
            textOffset = 0;
            offsetX = 0;
            rotation = 0;
            offsetY = (elapsed - 970) * -1 * 20.0f / 130.0f;
            refreshAlpha();
        }
        if (elapsed >= 1100 && elapsed < 1200) {
            textHidden = true;
            textOffset = 0;
            offsetX = 0;
            rotation = 0;
            offsetY = (1200 - elapsed) * -1 * 20.0f / 100.0f;
            refreshAlpha();
        }
        if (elapsed >= 1200 && elapsed < 2600) {
            textHidden = true;
            textOffset = 0;
            offsetY = 0;
            offsetX = 0;
            rotation = 0;
            refreshAlpha();
            // During the rest, the SVGA view is stepped back to frame 0 unless it is already
            // animating.
            if (svgaImageView != null && !svgaImageView.isAnimating()) {
                svgaImageView.stepToFrame(0, true);
            }
        }
        // The bubble appears and textOffset falls from contentWidth to 0; at 2900 ms with
        // contentWidth 60 px it is 30, so the bubble is half slid in.
        if (elapsed >= 2800 && elapsed < 3000) {
            textHidden = false;
            offsetY = 0;
            offsetX = 0;
            rotation = 0;
            refreshAlpha();
            textOffset = (3000 - elapsed) * contentWidth / 200.0f;
        }
    }

    /**
     * Reverses the bubble slide: textOffset grows with progress, and the text is hidden once
     * progress reaches 1. Alpha fades from the visible level to refreshAlpha's dimmed level: 1 to
     * 0.5 normally, or 0.4 to 0.2 in night mode or on the same three dark backgrounds. At progress
     * 0.5 that is 0.75 or 0.3.
     */
    void resetFrame(float progress) {
        int bgColor;
        boolean darkFlag = false;
        if (!TextUtils.isEmpty(mText)) {
            textHidden = progress >= 1.0f;
            textOffset = contentWidth * progress;
        } else {
            textHidden = true;
            textOffset = 0;
        }
        offsetY = 0;
        offsetX = 0;
        rotation = 0;
        bgColor = PluginRely.getRenderConfig().getBgColor();
        if (bgColor == Color.BLACK || bgColor == -16769751 || bgColor == -13028304) {
            darkFlag = true;
        }
        if (!nightMode && !darkFlag) {
            alpha = 1.0f - 0.5f * progress;
        } else {
            alpha = 0.4f - 0.2f * progress;
        }
    }

    /**
     * Like the shake timeline, but without alpha, text or hop. Over the first 300 ms the icon
     * spins from 270 degrees to 0 while sliding in from baseWidth; at 150 ms it is at 135 degrees
     * and half of baseWidth. It then wobbles by up to 10 degrees each way starting at 450 and 810
     * ms. Elapsed at or past 1000 sets nothing.
     */
    void updateWobbleFrame(float progress) {
        float elapsed = progress * getAnimDuration();
        if (elapsed < 300 && animActive) {
            rotation = (300 - elapsed) / 300 * 270.0f;
            offsetX = (300 - elapsed) / 300 * baseWidth;
        } else {
            animActive = false;
        }
        if ((elapsed >= 300 && elapsed < 450) || (elapsed >= 610 && elapsed < 810) || (elapsed >= 970 && elapsed < 1000)) {
            offsetX = 0;
            rotation = 0;
        }
        if (elapsed >= 450 && elapsed < 490) {
            rotation = (elapsed - 450) * 0.25f;
            offsetX = 0;
        }
        if (elapsed >= 810 && elapsed < 850) {
            rotation = (elapsed - 810) * 0.25f;
            offsetX = 0;
        }
        if (elapsed >= 490 && elapsed < 530) {
            rotation = (530 - elapsed) * 0.25f;
            offsetX = 0;
        }
        if (elapsed >= 850 && elapsed < 890) {
            rotation = (890 - elapsed) * 0.25f;
            offsetX = 0;
        }
        if (elapsed >= 530 && elapsed < 570) {
            rotation = (elapsed - 530) * -1 * 0.25f;
            offsetX = 0;
        }
        if (elapsed >= 890 && elapsed < 930) {
            rotation = (elapsed - 890) * -1 * 0.25f;
            offsetX = 0;
        }
        if (elapsed >= 570 && elapsed < 610) {
            rotation = (610 - elapsed) * -1 * 0.25f;
            offsetX = 0;
        }
        if (elapsed >= 930 && elapsed < 970) {
            rotation = (970 - elapsed) * -1 * 0.25f;
            offsetX = 0;
        }
    }

    /**
     * Crossfade for the change flow, run only when an incoming bitmap exists. Both bitmaps share
     * offsetX, so the old icon slides one baseWidth to the left while the new one moves from
     * sideRect into the icon slot. The exponents fade the old icon out early and bring the new one
     * in late; at progress 0.5, alpha is about 0.13 and changeAlpha about 0.03.
     */
    void updateTransFade(float progress) {
        if (!isBitmapInvalid(changeBitmap)) {
            offsetX = -1.0f * progress * baseWidth;
            changeAlpha = (float) Math.pow(progress, 5.0d);
            alpha = 1.0f - (float) Math.pow(progress, 0.2f);
        }
    }

    /**
     * Rebuilds the paints and rects for the shake flow and drops any glow, change bitmap and text,
     * so text has to be assigned after refreshState. animActive follows visible, so an invisible
     * start skips the slide-in.
     */
    private void initShakePaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setTextSize(AppUtils.dipToPixel2(10));
        textPaint.setAntiAlias(true);
        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        textRect = new RectF();
        textBgRect = new RectF();
        bubbleRect = new RectF();
        bubbleClipRect = new RectF();
        iconRect = new RectF();
        rotatedIconRect = new RectF();
        changeBitmap = null;
        glowBitmap = null;
        mText = "";
        animActive = visible;
        refreshAlpha();
    }

    /**
     * Transitions always draw fully opaque. Otherwise, visible together with stateReady gives 1
     * (0.4 in night mode or on a dark page), and anything else gives 0.5 (0.2). A dark page is a
     * render background equal to one of three fixed colors, and the result is also kept in
     * darkBackground for the shake slide-in.
     */
    private void refreshAlpha() {
        boolean transState;
        boolean visibleState;
        int bgColor = PluginRely.getRenderConfig().getBgColor();
        darkBackground = (bgColor == Color.BLACK || bgColor == -16769751 || bgColor == -13028304);
        transState = (state == 3 || state == 4);
        visibleState = visible && stateReady;
        if (transState) {
            alpha = 1.0f;
        } else {
            if (visibleState) {
                alpha = (!nightMode && !darkBackground) ? 1.0f : 0.4f;
            } else {
                alpha = (!nightMode && !darkBackground) ? 0.5f : 0.2f;
            }
        }
    }

    /**
     * Decodes the glow drawable on every call and allocates the icon and glow rects with a moving
     * glow; text is emptied so onMeasure lays out only the icon.
     */
    private void initTransIn() {
        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        glowBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                com.torbedor.iReader.bookbrowser.R.drawable.trans_inter_bg);
        iconRect = new RectF();
        rotatedIconRect = new RectF();
        glowRect = new RectF();
        glowBitmapRect = new RectF();
        glowMode = true;
        animActive = true;
        refreshAlpha();
        mText = "";
    }

    /**
     * Uses the same glow setup but with a static glow; sideRect and sideBitmapRect are created
     * once and then kept across later flows.
     */
    private void initTransChange() {
        glowMode = false;
        glowBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                com.torbedor.iReader.bookbrowser.R.drawable.trans_inter_bg);
        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        iconRect = new RectF();
        rotatedIconRect = new RectF();
        glowRect = new RectF();
        glowBitmapRect = new RectF();
        if (sideRect == null) {
            sideRect = new RectF();
            sideBitmapRect = new RectF();
        }
        refreshAlpha();
        mText = "";
    }

    private boolean isTextHidden() {
        return textHidden;
    }

    private boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending dismiss.
        if (getHandler() != null) {
            getHandler().removeCallbacks(dismissRunnable);
        }
        // Clearing the field makes inAnimating return false, so a later shake call is accepted.
        dismissRunnable = null;
    }

    /**
     * True from scheduleDismiss until onDismissTimeout, detachment or clearAnimation clears the
     * task.
     */
    public boolean inAnimating() {
        return dismissRunnable != null;
    }

    /**
     * Ignored if the bitmap is null or recycled, or if a dismiss is still pending. Text is kept
     * only when visible and is cut to 12 chars, so a 15-char title keeps its first 12. It is
     * assigned after refreshState because initShakePaints empties it, and the layout requested
     * there measures it later.
     */
    public void performShakeScatterAnim(Bitmap bitmap, String text, int bubbleColor, int textColor, boolean visible) {
        if (!isBitmapInvalid(bitmap) && !inAnimating()) {
            mainBitmap = bitmap;
            this.bubbleColor = bubbleColor;
            this.textColor = textColor;
            state = 1;
            transitionIn = false;
            this.visible = visible;
            refreshState();
            if (!visible) {
                refreshAlpha();
            } else {
                if (!TextUtils.isEmpty(text)) {
                    if (text.length() > 12) {
                        mText = text.substring(0, 12);
                    } else {
                        mText = text;
                    }
                } else {
                    mText = "";
                }
            }
        }
    }

    /**
     * Posts a single 15 s task; nothing is scheduled when the view has no handler, as before
     * attachment, or when a task is already pending.
     */
    private void scheduleDismiss() {
        Handler handler = getHandler();
        if (handler != null && dismissRunnable == null) {
            dismissRunnable = new RaldeRoViewNewDismissTask(this);
            handler.postDelayed(dismissRunnable, 15000);
        }
    }

    /**
     * Returns to idle as visible: state 2 runs no init, gets a 300 ms animator and no new dismiss,
     * and the task is cleared afterwards so inAnimating turns false.
     */
    final void onDismissTimeout() {
        visible = true;
        state = 2;
        refreshState();
        dismissRunnable = null;
    }

    /**
     * The transition-in flow always draws visible and places the icon at the fixed corner.
     */
    public void performTransInAnim(Bitmap bitmap) {
        if (!isBitmapInvalid(bitmap)) {
            mainBitmap = bitmap;
            visible = true;
            transitionIn = true;
            state = 3;
            refreshState();
        }
    }

    /**
     * With no current icon, the refresh runs invisible, so no animator starts; the bitmap becomes
     * the icon directly and alpha is recomputed to 1. Otherwise it becomes the incoming bitmap,
     * drawn from sideRect while the 200 ms animator runs.
     */
    public void performTransChangeAnim(Bitmap bitmap) {
        if (!isBitmapInvalid(bitmap)) {
            visible = mainBitmap != null;
            transitionIn = true;
            state = 4;
            refreshState();
            if (mainBitmap == null) {
                mainBitmap = bitmap;
                changeBitmap = null;
                refreshAlpha();
            } else {
                changeBitmap = bitmap;
            }
        }
    }

    /**
     * Drops the bitmap and dismiss references, so no bitmap draws on the next pass and inAnimating
     * returns false.
     */
    @Override public void clearAnimation() {
        mainBitmap = null;
        changeBitmap = null;
        glowBitmap = null;
        dismissRunnable = null;
    }
}
