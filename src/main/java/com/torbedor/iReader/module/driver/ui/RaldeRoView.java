/*
 * Draws a small tip: a colored rounded strip holding one line of text on the left, with a box
 * image at the strip's right end and an opened-box image and three glow images layered on the same
 * square. onMeasure sizes the strip from the measured text and places that shared square one
 * padding in from the strip's right edge. onDraw paints the strip and text first, then the box,
 * open box and glows, skipping each layer while its hidden or locked flag is set. Two 2000 ms
 * ValueAnimators run from 0 to 1 with listeners built around this view, and the package-level
 * update methods turn a ratio in that range into the offsets, angles, scales, alphas and flags
 * onDraw reads.
 */
package com.torbedor.iReader.module.driver.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * All sizes are fixed dp values converted once when the class loads; only the width varies,
 * following the text.
 */
public class RaldeRoView extends View {

    //本自定义View分为盒子、发光图片、文本三个部分

    //额外预留宽度，用来布局盒子和发光
    public static final int EXTRA_WIDTH = AppUtils.dipToPixel2(69);

    //view总体高度 56
    public static final int VIEW_HEIGHT = AppUtils.dipToPixel2(56);

    //盒子高度 41
    public static final int BOX_HEIGHT = AppUtils.dipToPixel2(41);
    //盒子高度带间隔 38
    public static final int ITEM_HEIGHT = AppUtils.dipToPixel2(38);

    //文本区域底，37
    public static final int TEXT_BOTTOM = AppUtils.dipToPixel2(37);

    //文本背景的图形的圆角半径
    public static final int CORNER_RADIUS = AppUtils.dipToPixel2(33);


    //盒子大小
    public static final int BOX_SIZE = AppUtils.dipToPixel2(23);

    //文本区域顶
    public static final int TEXT_TOP = AppUtils.dipToPixel2(22);

    //文本区域高度
    public static final int TEXT_HEIGHT = AppUtils.dipToPixel2(15);

    //文本区域内边距
    public static final int TEXT_PADDING = AppUtils.dipToPixel2(8);

    //文本背景图形左右边距
    public static final int BG_INSET = AppUtils.dipToPixel2(6);

    //盒子跳动距离
    public static final int BOUNCE_DISTANCE = AppUtils.dipToPixel2(3);

    //2
    public static final int SMALL_GAP = AppUtils.dipToPixel2(2);


    /**
     * onMeasure recomputes widths only when this is non-empty, so null or empty text keeps the
     * previous textWidth and totalWidth, which are 0 before any text.
     */
    private String mText;



    //文本区域宽度
    private float textWidth;
    //总宽度
    private float totalWidth;

    //文字画笔
    private Paint textPaint;

    //填充（背景，打开的盒子）
    private Paint fillPaint;

    //绘制位图
    private Paint bitmapPaint;

    //弹框背景颜色
    private int themeColor;

    //文字颜色
    private int textColor;

    //夜间模式
    private boolean nightMode;


    //盒子矩形
    private RectF boxRect;
    //实际绘制的盒子矩形
    private RectF boxDrawRect;

    //盒子打开矩形
    private RectF boxOpenRect;
    //实际绘制的盒子打开矩形
    private RectF boxOpenDrawRect;

    //第一个光发光位置矩形(其他光也用这个)
    private RectF lightRect;

    //文本背景矩形
    private RectF bgTextRect;


    //文字矩形
    private RectF textRect;
    //文字背景矩形
    private RectF bgRect;

    /**
     * The strip's clip is bgTextRect with BG_INSET taken off its right side. It stays fixed while
     * bgRect slides, so the strip is cut at that edge.
     */
    private RectF bgClipRect;

    //位图
    private Bitmap boxBitmap;
    private Bitmap boxOpenBitmap;
    private Bitmap light1Bitmap;
    private Bitmap light2Bitmap;
    private Bitmap light3Bitmap;

    private float boxRotation = 0f; // 当前盒子的旋转角度
    private float light1Scale = 1f; // 当前光环1的缩放比例
    private float light2Scale = 1f; // 当前光环2的缩放比例
    private float boxOffsetY = 0f;  // 盒子上下抖动偏移量
    private float boxOpenOffsetY = 0f;
    /**
     * Both interpolate and updateBoxOffset divide by this (1/15), so moving the ratio by 0.0333
     * covers half of their span.
     */
    private float shakePeriod = 0.06666667f; // 一半摇晃周期
    private float boxAlpha = 1f;        // 盒子透明度
    private float boxOpenAlpha = 1f;    // 盒子打开透明度
    private float light1Alpha = 1f;     // 光环1透明度
    private float light2Alpha = 1f;     // 光环2透明度
    private float light3Alpha = 1f;     // 光环3透明度
    private float textOffsetX = 0f;// 文本水平偏移量


    // 标记文本及其背景是否隐藏
    private boolean boxHidden = false;

    /**
     * A true lock flag makes the matching draw method return without drawing. boxAlphaLocked also
     * freezes the box's offset, rotation and alpha updates. The three glows start locked.
     */
    private boolean boxAlphaLocked = false;
    private boolean boxOpenLocked = false;
    private boolean light1Locked = true;
    private boolean light2Locked = true;
    private boolean light3Locked = true;


    /**
     * A new animator is built on each play call; a running one is left alone rather than
     * restarted.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    /**
     * These listener instances are built once with this view and reused by every animator the view
     * creates.
     */
    private ValueAnimator.AnimatorUpdateListener expandListener = new RaldeRoViewAnimListener(this);
    private ValueAnimator.AnimatorUpdateListener collapseListener = new RaldeRoViewSecondaryAnimListener(this);

    public RaldeRoView(Context context) {
        this(context, null);
    }

    public RaldeRoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RaldeRoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaintsAndBitmaps(context);
    }

    // 初始化画笔与位图资源
    private void initPaintsAndBitmaps(Context context) {

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(AppUtils.dipToPixel2(10));
        textPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);


        // Bitmaps are decoded once per view. The draw methods skip any that is null or recycled,
        // so a failed decode just leaves that layer out.
        boxBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box);
        boxOpenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box_open);
        light1Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_light_1);
        light2Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_light_2);
        light3Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_light_3);

        // All rects are allocated once and only re-set in onMeasure and the draw methods, so no
        // allocation happens per frame.
        textRect = new RectF();
        bgTextRect = new RectF();

        bgRect = new RectF();
        bgClipRect = new RectF();

        boxRect = new RectF();
        boxDrawRect = new RectF();
        boxOpenRect = new RectF();
        boxOpenDrawRect = new RectF();

        lightRect = new RectF();
    }

    // 计算 View 尺寸、字段位置和文本布局区域
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text is measured at the paint's 10dp size, and the strip adds TEXT_PADDING on both
        // sides. For example, 50px of text with 8px padding gives totalWidth 66.
        if (!TextUtils.isEmpty(mText)) {
            textWidth = textPaint.measureText(mText);
            totalWidth = textWidth + TEXT_PADDING + TEXT_PADDING;
        }

        // The box square starts one padding before the strip's right end, so it overlaps it: with
        // totalWidth 66 it spans x 58 to 58 + BOX_SIZE. The box, open box and glows all share this
        // square.
        float boxRightStart = 0 + totalWidth - TEXT_PADDING;
        float boxTop = AppUtils.dipToPixel2(18);

        //23
        boxRect.set(boxRightStart, boxTop, boxRightStart + BOX_SIZE, boxTop + BOX_SIZE);

        //23
        boxOpenRect.set(boxRightStart, boxTop, boxRightStart + BOX_SIZE, boxTop + BOX_SIZE);

        //23
        lightRect.set(boxRightStart, boxTop, boxRightStart + BOX_SIZE, boxTop + BOX_SIZE);


        float textLeft = BG_INSET;
        float textTop = TEXT_TOP;
        float textBottom = TEXT_BOTTOM;
        // textRect starts at BG_INSET and is exactly as wide as the text, so it can clip text that
        // slides right.
        float textRight = textLeft + textWidth;

        textRect.set(textLeft, textTop, textRight, textBottom);
        // The strip covers the full totalWidth from x 0 and is TEXT_HEIGHT tall from TEXT_TOP. Its
        // vertical center is where the text is centered.
        bgTextRect.set(0, TEXT_TOP, totalWidth + 0, TEXT_TOP + TEXT_HEIGHT);

        // The measure specs are ignored. Width is the text width plus EXTRA_WIDTH, rounded, and
        // height is fixed: 50px of text with 69px extra gives 119px.
        setMeasuredDimension((int) (textWidth + EXTRA_WIDTH + 0.5f), VIEW_HEIGHT);
    }


    /**
     * The strip and text go down first so the box and glow layers always sit on top of them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 重置所有画笔 alpha
        fillPaint.setAlpha(255);
        // Both paints are shared between steps and keep their last alpha across frames. Resetting
        // them to opaque keeps a fade from one step out of the next.
        bitmapPaint.setAlpha(255);

        drawBackgroundAndText(canvas);

        // 再次重置 alpha
        fillPaint.setAlpha(255);
        bitmapPaint.setAlpha(255);
        drawAll(canvas);
    }

    // 绘制盒子与光效
    private void drawAll(Canvas canvas) {
        drawBox(canvas);

        drawBoxOpen(canvas);

        drawLight1(canvas);
        drawLight2(canvas);
        drawLight3(canvas);
    }


    /******************文本类**********************/

    /**
     * 绘制左侧的文本背景
     */
    private void drawTextBackground(Canvas canvas) {

        // The strip moves right by textOffsetX and keeps its width. At an offset of totalWidth its
        // left edge lies past the clip's right edge, so nothing of it shows.
        float left = bgTextRect.left + textOffsetX;
        float right = left + bgTextRect.width();

        bgRect.set(left, bgTextRect.top, right, bgTextRect.bottom);

        bgClipRect.set(
                bgTextRect.left,
                bgTextRect.top,
                bgTextRect.right - BG_INSET,
                bgTextRect.bottom
        );

        // In night mode the fill is derived from themeColor with a factor of 0.1; otherwise
        // themeColor is used as is.
        if (nightMode) {
            int color = AppUtils.getColorWithAlpha(0.1f, themeColor);
            fillPaint.setColor(color);
        } else {
            fillPaint.setColor(themeColor);
        }

        //裁剪成比实际右边要小一点
        canvas.save();
        canvas.clipRect(bgClipRect);
        canvas.drawRoundRect(bgRect, CORNER_RADIUS, CORNER_RADIUS, fillPaint);
        canvas.restore();
    }


    /**
     * 绘制文本
     */
    private void drawText(Canvas canvas) {
        if (!TextUtils.isEmpty(mText)) {
            // 文本动画偏移量
            float left = textRect.left + textOffsetX;

            // 文本垂直居中对齐
            float centerY = bgTextRect.centerY();
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // This centers the glyph box (fm.top to fm.bottom) on the strip's center. With top -11
            // and bottom 3, the baseline lands at centerY + 7 - 3 = centerY + 4.
            float baseline = centerY + (fm.bottom - fm.top) / 2f - fm.bottom;

            textPaint.setColor(textColor);

            canvas.save();  // 保存当前画布状态（用于后面 restore）
            // Text shifted past textRect's right edge is cut off, so it vanishes as it slides
            // right.
            canvas.clipRect(textRect);  // 设置绘制区域，限制只能绘制 textRect 范围内的内容
            canvas.drawText(mText, left, baseline, textPaint);
            canvas.restore();  // 恢复画布状态，防止影响后续绘制
        }
    }

    // 绘制背景和文本（显示时机由动画状态控制）
    private void drawBackgroundAndText(Canvas canvas) {
        // boxHidden gates only the strip and text; the box image is gated separately by
        // boxAlphaLocked.
        if (!isBoxHidden()) {
            drawTextBackground(canvas);

            // 绘制文本
            drawText(canvas);
        }
    }

    /******************文本类**********************/

    /**
     * 绘制盒子
     */
    private void drawBox(Canvas canvas) {
        if (isEmptyBitmap(boxBitmap) || isBoxAlphaLocked()) return;

        canvas.save();

        // 盒子仅上下抖动
        float top = boxRect.top + boxOffsetY;
        // Only the vertical position follows boxOffsetY; left and right stay fixed.
        float bottom = boxRect.bottom + boxOffsetY;

        // 使用新的矩形 boxDrawRect 来存储盒子的实际绘制位置
        boxDrawRect.set(boxRect.left, top, boxRect.right, bottom);

        // Alpha is rounded to the nearest step, so boxAlpha 0.5 gives 128.
        int alpha = (int) (boxAlpha * 255 + 0.5f);
        bitmapPaint.setAlpha(alpha);

        // 旋转画布后绘制位图
        canvas.rotate(boxRotation, boxDrawRect.centerX(), boxDrawRect.centerY());
        // Rotation pivots on the shifted rect's center, so the box tilts in place. A null source
        // rect draws the whole bitmap scaled into the target.
        canvas.drawBitmap(boxBitmap, null, boxDrawRect, bitmapPaint);

        canvas.restore();
    }

    /**
     * 绘制盒子打开
     */
    private void drawBoxOpen(Canvas canvas) {
        if (isEmptyBitmap(boxOpenBitmap) || isBoxOpenLocked()) return;

        canvas.save();

        // 盒子仅上下抖动
        float top = boxOpenRect.top + boxOpenOffsetY;
        float bottom = boxOpenRect.bottom + boxOpenOffsetY;

        // 使用新的矩形 boxOpenDrawRect 来存储盒子打开的实际绘制位置
        boxOpenDrawRect.set(boxOpenRect.left, top, boxOpenRect.right, bottom);

        int alpha = (int) (boxOpenAlpha * 255 + 0.5f);
        // The open box draws with fillPaint. Its alpha is set here, and the next frame's
        // drawTextBackground sets fillPaint's color, which replaces this alpha.
        fillPaint.setAlpha(alpha);


        // 绘制位图（使用新的矩形）
        canvas.drawBitmap(boxOpenBitmap, null, boxOpenDrawRect, fillPaint);

        // 恢复画布状态
        canvas.restore();
    }


    /**
     * 绘制盒发光1出
     */
    private void drawLight1(Canvas canvas) {
        if (isEmptyBitmap(light1Bitmap) || isLight1Locked()) return;

        canvas.save();
        int alpha1 = (int) (light1Alpha * 255 + 0.5f);
        bitmapPaint.setAlpha(alpha1);
        // Scaling is about the shared square's center, so light1Scale 0.2 draws the glow at a
        // fifth of the box size, centered on it.
        canvas.scale(light1Scale, light1Scale, lightRect.centerX(), lightRect.centerY());
        canvas.drawBitmap(light1Bitmap, null, lightRect, bitmapPaint);
        canvas.restore();
    }

    /**
     * 绘制盒发光2出
     */
    private void drawLight2(Canvas canvas) {
        if (isEmptyBitmap(light2Bitmap) || isLight2Locked()) return;

        canvas.save();
        int alpha2 = (int) (light2Alpha * 255 + 0.5f);
        bitmapPaint.setAlpha(alpha2);
        canvas.scale(light2Scale, light2Scale, lightRect.centerX(), lightRect.centerY());
        canvas.drawBitmap(light2Bitmap, null, lightRect, bitmapPaint);
        canvas.restore();
    }

    /**
     * 绘制盒发光3出
     */
    private void drawLight3(Canvas canvas) {
        if (isEmptyBitmap(light3Bitmap) || isLight3Locked()) return;

        canvas.save();
        int alpha3 = (int) (light3Alpha * 255 + 0.5f);
        bitmapPaint.setAlpha(alpha3);
        // The third glow is never scaled; it always fills the square.
        canvas.drawBitmap(light3Bitmap, null, lightRect, bitmapPaint);
        canvas.restore();
    }


    //设置提示文本与颜色，并重新布局
    public void performShowView(String text, int themeColor, int textColor) {
        this.mText = text;
        this.themeColor = themeColor;
        this.textColor = textColor;
        // A new layout makes onMeasure recompute the widths and the box position for the new text.
        requestLayout();
    }

    /**
     * Resets boxAlpha to the resting value (0.3 at night, 0.5 by day) that the end of a collapse
     * run reaches. Only a redraw is requested, since the size does not change.
     */
    public void performOnThemeChange(int themeColor, int textColor) {
        this.themeColor = themeColor;
        this.textColor = textColor;

        nightMode = PluginRely.getEnableNight();
        boxAlpha = nightMode ? 0.3f : 0.5f;
        invalidate();
    }

    public void playExpandAnimation() {
        nightMode = PluginRely.getEnableNight();

        // resetState runs before the running check, so a call during a run resets all fields while
        // the animator keeps going.
        resetState();

        if (expandAnimator != null && expandAnimator.isRunning()) {
            return;
        }

        // A finished animator is cancelled and its listeners removed before being replaced by a
        // fresh 0 to 1 run.
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator.removeAllListeners();
            expandAnimator = null;
        }


        expandAnimator = ValueAnimator.ofFloat(0f, 1f);
        expandAnimator.setDuration(2000);
        expandAnimator.addUpdateListener(expandListener);
        expandAnimator.start();
    }


    public void playCollapseAnimation() {
        nightMode = PluginRely.getEnableNight();

        // Same flow as the expand run, but the new animator uses collapseListener.
        resetState();

        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            return;
        }

        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator.removeAllListeners();
            collapseAnimator = null;
        }


        collapseAnimator = ValueAnimator.ofFloat(0f, 1f);
        collapseAnimator.setDuration(2000);
        collapseAnimator.addUpdateListener(collapseListener);
        collapseAnimator.start();

    }

    //不播放动画，直接显示静止状态
    public void showViewAsExpandedState() {
        // Jumps straight to the state a collapse run ends in: text and strip hidden, open box and
        // glows locked, and only the closed box, upright and unshifted, at 0.3 alpha at night or
        // 0.5 by day.
        nightMode = PluginRely.getEnableNight();


        //隐藏文本及背景
        boxHidden = true;

        //显示盒子，隐藏打开的盒子
        boxAlphaLocked = false;
        boxOpenLocked = true;

        //隐藏所有发光
        light1Locked = true;
        light2Locked = true;
        light3Locked = true;

        boxOffsetY = 0f;
        boxRotation = 0f;
        boxAlpha = nightMode ? 0.3f : 0.5f;

        invalidate();
    }


    /**
     * Restores start-of-run values: text shown at offset 0, box opaque and upright, glows at scale
     * 1 and locked, box and open box unlocked. boxOpenAlpha is not touched.
     */
    private void resetState() {
        boxHidden = false;

        boxRotation = 0f;
        light1Scale = 1f;
        light2Scale = 1f;
        boxOffsetY = 0f;
        boxOpenOffsetY = 0f;
        shakePeriod = 0.06666667f;
        boxAlpha = 1f;

        light1Alpha = 1f;
        light2Alpha = 1f;
        light3Alpha = 1f;

        textOffsetX = 0f;

        boxAlphaLocked = false;
        boxOpenLocked = false;

        light1Locked = true;
        light2Locked = true;
        light3Locked = true;
    }

    private boolean isBoxHidden() {
        return boxHidden;
    }

    private boolean isBoxAlphaLocked() {
        return boxAlphaLocked;
    }

    private boolean isBoxOpenLocked() {
        return boxOpenLocked;
    }

    private boolean isLight1Locked() {
        return light1Locked;
    }

    private boolean isLight2Locked() {
        return light2Locked;
    }

    private boolean isLight3Locked() {
        return light3Locked;
    }


    // 根据比例更新文本偏移量（文本从右侧滑入）
    void updateTextOffset(float ratio) {
        // Text waits fully shifted out before 0.41, slides in over 0.41 to 0.66, then stays put.
        // At ratio 0.5, p = 0.09 / 0.25 = 0.36, so with totalWidth 66 the offset is 66 × 0.64 =
        // 42.24.
        if (isBoxHidden()) {
            return;
        }

        float maxOffset = totalWidth;

        if (ratio >= 0.41f && ratio <= 0.66f) {
            float p = (ratio - 0.41f) / 0.25f;
            textOffsetX = maxOffset * (1f - p);
        } else if (ratio > 0.66f) {
            textOffsetX = 0f;
        } else {
            textOffsetX = maxOffset;
        }
    }

    // 文本向右滑出
    void updateTextSlideOut(float ratio) {
        // Text slides out over 0 to 0.33: at 0.165 it is half of totalWidth out. Past 0.33 the
        // offset keeps its last value.
        if (isBoxHidden()) {
            return;
        }

        float maxOffset = totalWidth;

        if (ratio >= 0f && ratio <= 0.33f) {
            float p = ratio / 0.33f;
            textOffsetX = maxOffset * p;
        }
    }

    // 计算打开的盒子上下移动效果
    void updateBoxOpenOffset(float ratio) {
        if (isBoxOpenLocked()) {
            return;
        }

        // The bob height is scaled from BOX_SIZE, not BOUNCE_DISTANCE. Each segment swings the
        // offset between about +10% and -10% of the box size, and the last one returns to 0 by
        // 0.96. With a 23px box at ratio 0.555: 2.3 - 4.6 × 0.5 = 0.
        float bounce = BOX_SIZE;

        if (ratio >= 0.5f && ratio < 0.61f) {
            boxOpenOffsetY = bounce * 0.1f - bounce * 0.2f * ((ratio - 0.5f) / 0.11f);
        } else if (ratio >= 0.61f && ratio < 0.73f) {
            boxOpenOffsetY = -bounce * 0.1f + bounce * 0.2f * ((ratio - 0.61f) / 0.11f);
        } else if (ratio >= 0.73f && ratio < 0.85f) {
            boxOpenOffsetY = bounce * 0.1f - bounce * 0.2f * ((ratio - 0.73f) / 0.11f);
        } else if (ratio >= 0.85f && ratio <= 0.96f) {
            boxOpenOffsetY = -bounce * 0.1f + bounce * 0.1f * ((ratio - 0.85f) / 0.11f);
        } else {
            boxOpenOffsetY = 0f;
        }
    }


    // 更新两个光效的缩放动画
    void updateLight12Scale(float ratio) {
        // Glow 1 grows from 0.2 to 0.9 over 0.4 to 0.5 (0.55 at ratio 0.45), then holds at 0.9.
        // Glow 2 grows from 0.9 to 1.1 over 0.5 to 0.56, then holds at 1.1. A locked glow keeps
        // its scale.
        if (!isLight1Locked()) {
            if (ratio >= 0.4f && ratio < 0.5f) {
                light1Scale = 0.7f * ((ratio - 0.4f) / 0.1f) + 0.2f;
            } else {
                light1Scale = 0.9f;
            }
        }


        if (!isLight2Locked()) {
            if (ratio >= 0.5f && ratio < 0.56f) {
                light2Scale = 0.9f + 0.2f * ((ratio - 0.5f) / 0.06f);
            } else {
                light2Scale = 1.1f;
            }
        }

    }

    void updateLightAlphas(float ratio) {
        // 光效1渐显渐隐
        if (!isLight1Locked() && (ratio >= 0.4f && ratio < 0.5f)) {
            light1Alpha = nightMode ? 0.5f : 1f;
        }

        if (!isLight2Locked()) {
            if (ratio >= 0.56f && ratio < 0.6f) {
                // 逐渐过渡到 0%
                light2Alpha = (nightMode ? 0.5f : 1f) - (ratio - 0.56f) / 0.03f;
                if (light2Alpha < 0f) light2Alpha = 0f;
            } else {
                light2Alpha = (nightMode ? 0.5f : 1f);
            }
        }

        if (!isLight3Locked()) {
            if (ratio >= 0.63f && ratio < 0.66f) {
                // 逐渐过渡到 0%
                light3Alpha = (nightMode ? 0.5f : 1f) - (ratio - 0.63f) / 0.03f;
                if (light3Alpha < 0f) light3Alpha = 0f;
            } else {
                light3Alpha = (nightMode ? 0.5f : 1f);
            }
        }
    }

    // 打开盒子的透明度更新
    void updateBoxOpenAlpha(float ratio) {
        // The ratio is unused; the open box is simply set to full alpha by day or half at night
        // while it is unlocked.
        if (!isBoxOpenLocked()) {
            boxOpenAlpha = nightMode ? 0.5f : 1f;
        }
    }


    // 方法：更新盒子的透明度，根据动画阶段调整 alpha 值
    void updateBoxAlpha(float ratio) {
        if (isBoxAlphaLocked()) {
            return;
        }

        // The box is full until 0.5, fades to 0 within 0.01, stays 0 until 0.96, then returns to
        // full. From 0.51 to 0.96 updateLockFlags also stops it being drawn at all.
        if (ratio >= 0f && ratio < 0.5f) {
            boxAlpha = nightMode ? 0.5f : 1f;
        } else if (ratio >= 0.5f && ratio <= 0.51f) {
            // 逐渐过渡到 0%
            boxAlpha = (nightMode ? 0.5f : 1f) - (ratio - 0.5f) / 0.01f;
            if (boxAlpha < 0f) boxAlpha = 0f;
        } else if (ratio >= 0.96f && ratio <= 1f) {
            boxAlpha = nightMode ? 0.5f : 1f;
        } else {
            boxAlpha = 0f;
        }
    }

    // 盒子透明度逐渐降为半透明
    void updateBoxAlphaLate(float ratio) {
        if (isBoxAlphaLocked()) {
            return;
        }

        // Day fades from 1 toward 0.5 starting at 0.66, where ratio 0.74 gives p = 0.5 and alpha
        // 0.75. Night stays at 0.3. Both end at the same resting values performOnThemeChange uses.
        if (ratio < 0.66f) {
            boxAlpha = nightMode ? 0.3f : 1f;
        } else if (ratio >= 0.66f && ratio <= 0.83f) {
            if (nightMode) {
                boxAlpha = 0.3f;
            } else {
                float p = (ratio - 0.66f) / 0.16f;
                boxAlpha = 1f - 0.5f * p;
            }
        } else {
            boxAlpha = nightMode ? 0.3f : 0.5f;
        }
    }


    // 更新盒子的垂直偏移量，表现上下抖动效果
    void updateBoxOffset(float ratio) {
        if (isBoxAlphaLocked()) {
            return;
        }

        if (ratio >= 0f && ratio < 0.26f) {
            boxOffsetY = 0f;
        } else if (ratio >= 0.26f && ratio < 0.33f) {
            // The rise starts at 4/15 (about 0.2667). At ratio 0.3 the offset is -(0.0333 /
            // 0.0667) × BOUNCE_DISTANCE, half the distance upward, since negative y is up.
            float localRatio = 4f / 15;
            // 第一半：盒子逐渐上移
            boxOffsetY = -BOUNCE_DISTANCE * ((ratio - localRatio) / shakePeriod);
        } else if (ratio > 0.33f && ratio < 0.4f) {
            // At exactly 0.33 neither branch matches, so the else branch gives 0. From just after
            // 0.33 the offset falls linearly back toward 0 over one shakePeriod.
            float localRatio = 0.33f;
            // 第二半：偏移量线性回到 0
            float p = 1f - (ratio - localRatio) / shakePeriod;
            boxOffsetY = -BOUNCE_DISTANCE * p;
        } else {
            boxOffsetY = 0f;
        }
    }


    // 计算盒子在不同动画阶段的旋转角度
    final void updateBoxRotation(float ratio) {
        if (isBoxAlphaLocked()) {
            return;
        }


        // There are four swings between about -12 and +12 degrees, each spread over shakePeriod.
        // For example, at ratio 0.03: -12 + 24 × 0.45 = -1.2 degrees. The fourth swing uses half
        // the delta, settling near 1.2 degrees before 0.26, and after that the box stays upright.
        if (ratio >= 0f && ratio < 0.06f) {
            boxRotation = interpolate(-12f, ratio, 24f);      // 顺时针
        } else if (ratio >= 0.06f && ratio < 0.13f) {
            boxRotation = interpolate(12f, -(ratio - 0.06f), 24f); // 逆时针
        } else if (ratio >= 0.13f && ratio < 0.2f) {
            boxRotation = interpolate(-12f, ratio - 0.13f, 24f);  // 再次顺时针
        } else if (ratio >= 0.2f && ratio < 0.26f) {
            boxRotation = interpolate(12f, -(ratio - 0.2f), 12f); // 再次逆时针
        } else {
            boxRotation = 0f;                                 // 后半段不抖
        }
    }


    /**
     * Sets the visibility windows for an expand run. Text is hidden before 0.41, the closed box is
     * hidden from 0.51 to 0.96, the open box shows from 0.5 to 0.96, and glows 1, 2 and 3 show in
     * 0.4 to 0.5, 0.5 to 0.6 and 0.6 to 0.66. The glow windows meet at 0.5 and 0.6, where two
     * glows draw at once.
     */
    final void updateLockFlags(float ratio) {
        boxHidden = (ratio < 0.41f);

        boxAlphaLocked = (ratio >= 0.51f && ratio <= 0.96f);

        boxOpenLocked = !(ratio >= 0.5f && ratio <= 0.96f);

        light1Locked = !(ratio >= 0.4f && ratio <= 0.5f);
        light2Locked = !(ratio >= 0.5f && ratio <= 0.6f);
        light3Locked = !(ratio >= 0.6f && ratio <= 0.66f);
    }

    /**
     * For collapse, the text hides once its slide-out ends after 0.33. Only the closed box stays
     * drawable; the open box and glows are locked for the whole run.
     */
    final void updateBoxHiddenFlag(float ratio) {
        boxHidden = (ratio > 0.33f);

        boxAlphaLocked = false;
        boxOpenLocked = true;
        light1Locked = true;
        light2Locked = true;
        light3Locked = true;
    }

    private float interpolate(float start, float ratio, float delta) {
        // Linear step: start plus delta times the number of shakePeriods in the ratio, so start 12
        // and delta 24 at ratio -0.0333 give 0.
        return start + delta * (ratio / shakePeriod);
    }


    private boolean isEmptyBitmap(Bitmap bitmap) {
        // Recycled bitmaps count as empty because drawing them is not allowed.
        return bitmap == null || bitmap.isRecycled();
    }
}
