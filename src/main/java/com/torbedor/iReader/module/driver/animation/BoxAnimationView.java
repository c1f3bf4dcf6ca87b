/*
 * Draws a coin-reward widget made of a rounded pill holding the coin text, a treasure-box icon
 * beside it, a half-open lid and three light bursts, and plays scripted open and close sequences
 * over them. Callers set the text and colors through performShowView, which triggers a relayout so
 * that onMeasure can size the rects from the text width. They then start playExpandAnimation or
 * playCollapseAnimation, each of which runs a two-second 0-to-1 ValueAnimator. On every frame,
 * that animator's update listener writes the package-private state fields and calls invalidate.
 * onDraw only reads those fields and the rects built in onMeasure.
 */
package com.torbedor.iReader.module.driver.animation;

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
 * 宝箱金币动画
 */
public final class BoxAnimationView extends View {
    private static int baseWidth = AppUtils.dipToPixel2(69); // 去掉文本的宽度
    private static int baseHeight = AppUtils.dipToPixel2(56); // 控件高度
    static {
        // 结果未使用
        AppUtils.dipToPixel2(41);
        AppUtils.dipToPixel2(38);
    }
    private static int textRectBottom = AppUtils.dipToPixel2(37); // 文字区域底部
    private static int cornerRadius = AppUtils.dipToPixel2(33); // 圆角半径
    /**
     * Package-visible because ExpandUpdateListener scales the lid's bounce by it.
     */
    static int iconSize = AppUtils.dipToPixel2(23); // 宝箱图标大小
    private static int textRectTop = AppUtils.dipToPixel2(22); //文字区域顶部
    private static int bgHeight = AppUtils.dipToPixel2(15); // 文字背景图的高度
    private static int padding = AppUtils.dipToPixel2(8); // 左右两边的间距
    private static int horizontalPadding = AppUtils.dipToPixel2(6); //水平方向间距
    /**
     * Package-visible so ExpandUpdateListener can scale the box's upward hop by it.
     */
    static int bounceOffset = AppUtils.dipToPixel2(3); // 盒子上下跳动的偏移
    static {
        // 结果未使用
        AppUtils.dipToPixel2(2);
    }
    // 展开与收起动画
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    private int backgroundColor; // 文本背景颜色
    private int textColor; // 文字颜色
    private String text; // 金币信息
    /**
     * The fields from here through light3Hidden are animation state: the update listeners write
     * them each frame, onDraw reads them, and resetState restores most of them.
     */
    float boxRotation = 0;    // 宝箱图标旋转
    float lightScale1 = 1;    // 光束1缩放
    float lightScale2 = 1;    // 光束2缩放
    float boxOffsetY = 0;    // 宝箱Y轴偏移
    float lidOffsetY = 0; // 盖子在动画中过程中Y方向上的位移
    /**
     * Divisor used by interpolate and the box bounce: a progress span equal to it yields one full
     * step of change, so 0.0333 of progress gives half a step.
     */
    float stepFraction = 0.06666667f; // 动画移动像素基数
    float boxAlpha = 1; // 宝箱图标的透明度
    float lidAlpha = 1; // 半开宝盖的透明度
    private float textWidth; // 文字宽度
    /**
     * Stays 0 until onMeasure sees non-empty text, and is also the distance the pill slides to
     * leave or enter view.
     */
    float contentWidth; // 内容宽度（文字+两边padding）
    boolean nightMode; // 是否为夜晚模式
    float light1Alpha = 1, light2Alpha = 1, light3Alpha = 1; // 光束透明度
    float offsetX = 0;    // 文字背景区域横向位移
    boolean bgHidden = false; // 金币文字背景区域需要隐藏
    boolean closedBoxHidden = false; // 闭合宝盖需要隐藏
    boolean openBoxHidden = false; // 开启宝盖需要隐藏
    boolean light1Hidden = true;    // 光束1需要隐藏
    boolean light2Hidden = true;    // 光束2需要隐藏
    boolean light3Hidden = true;    // 光束3需要隐藏
    /**
     * Both listeners are created once and attached to each new animator, so they hold this view
     * for as long as it exists.
     */
    private ValueAnimator.AnimatorUpdateListener expandListener = new ExpandUpdateListener(this);
    private ValueAnimator.AnimatorUpdateListener collapseListener = new CollapseUpdateListener(this);

    private Paint bgPaint; //  金币文字背景画笔
    private Paint textPaint; //  金币文字画笔
    private Bitmap light1Bitmap; // 光束1图片
    private Bitmap light2Bitmap; // 光束2图片
    private Bitmap light3Bitmap; // 光束3图片
    private Paint lightPaint;
    private Bitmap boxClosedBitmap; // 闭合宝盖图片
    private Bitmap boxOpenBitmap; // 半开宝盖图片

    /**
     * Base rects are set in onMeasure; the draw and clip rects are reused scratch rects that
     * onDraw shifts by the current offsets each frame.
     */
    private RectF textRect; // 文字区域
    private RectF bgRect; // 背景图区域
    private RectF bgDrawRect; // 背景图绘制区域
    private RectF bgClipRect; // 背景图剪裁区域
    private RectF boxRect; // 闭合宝盖区域
    private RectF boxDrawRect; // 闭合宝盖绘制区域
    private RectF lidRect; // 半开宝盖区域
    private RectF lidDrawRect;
    private RectF lightRect; // 光圈

    public BoxAnimationView(Context context) {
        this(context, null);
    }

    public BoxAnimationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoxAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setTextSize(AppUtils.dipToPixel2(10));
        textPaint.setAntiAlias(true);
        lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        // If a decode returns null, onDraw skips that layer through isBitmapInvalid.
        boxClosedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box);
        boxOpenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_box_open);
        light1Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_light_1);
        light2Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_light_2);
        light3Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_light_3);
        textRect = new RectF();
        bgRect = new RectF();
        bgDrawRect = new RectF();
        bgClipRect = new RectF();
        boxRect = new RectF();
        boxDrawRect = new RectF();
        lidRect = new RectF();
        lidDrawRect = new RectF();
        lightRect = new RectF();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With null or empty text, the previous textWidth and contentWidth are kept (0 for a fresh
        // view), so the layout keeps its last size.
        if (!TextUtils.isEmpty(text)) {
            textWidth = textPaint.measureText(text);
            contentWidth = textWidth + padding + padding; // 内容的宽度是文字宽度加两边间距
        }

        // 宝盖和高光区域Rect
        float left = contentWidth - padding + 0;
        float top = AppUtils.dipToPixel2(18) + 0;
        float right = left + iconSize;
        float bottom = top + iconSize;
        boxRect.set(left, top, right, bottom);
        lidRect.set(left, top, right, bottom);
        lightRect.set(left, top, right, bottom);
        // 计算文本区域rect
        left = horizontalPadding;
        top = textRectTop;
        bottom = textRectBottom;
        right = left + textWidth;
        textRect.set(left, top, right, bottom);
        // 计算文本背景的区域rect
        top = textRectTop;
        bottom = top + bgHeight;
        left = 0;
        right = left + contentWidth;
        bgRect.set(left, top, right, bottom);

        // Size comes only from the text and fixed dimensions; adding 0.5 before the int cast
        // rounds the width to the nearest pixel.
        setMeasuredDimension((int) (baseWidth + textWidth + 0.5f), baseHeight);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // 获取画笔原始透明度，初始化为255，切勿修改，在计算动画过程中，所有透明度都是累计计算出来的，由于Paint可能会别Bitmap或文字共用，所以每次都要在这里恢复其透明度
        bgPaint.setAlpha(255);
        lightPaint.setAlpha(255);
        // 画背景图和文本
        if (!bgHidden) {
            // offsetX shifts the pill right while bgClipRect stays at the unshifted bounds, so a
            // growing offset slides the pill out of view under the icon and a shrinking one slides
            // it back in.
            float left = bgRect.left + offsetX; // 背景图起始位置
            float right = left + bgRect.width(); // 背景图右侧位置
            bgDrawRect.set(left, bgRect.top, right, bgRect.bottom);
            // 剪裁区域右侧减去水平间距
            bgClipRect.set(bgRect.left, bgRect.top, bgRect.right - horizontalPadding, bgRect.bottom);
            // 夜间模式下背景颜色使用10%的透明度
            if (nightMode) {
                final int alphaColor = AppUtils.getColorWithAlpha(0.1f, backgroundColor);
                bgPaint.setColor(alphaColor);
            } else {
                bgPaint.setColor(backgroundColor);
            }
            canvas.save(); // 保存画布画裁剪区域
            canvas.clipRect(bgClipRect);
            canvas.drawRoundRect(bgDrawRect, cornerRadius, cornerRadius, bgPaint);
            canvas.restore(); // 与canvas.save()对应：恢复画布
            // 画金币数量文本
            if (!TextUtils.isEmpty(text)) {
                // The text moves with the pill but is clipped to the fixed textRect, so it
                // disappears in step with the background.
                left = textRect.left + offsetX; // 金币文字起始位置
                float top = bgRect.centerY();
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Centres the glyph box from fontMetrics.top to bottom on the pill's middle; for
                // example top -12, bottom 3 and centre 30 give 30 + 7.5 - 3 = 34.5.
                float initialBaseline = top + (fontMetrics.bottom - fontMetrics.top) / 2.0f - fontMetrics.bottom;
                textPaint.setColor(textColor);
                // 保存画布画裁剪区域
                canvas.save();
                canvas.clipRect(textRect);
                canvas.drawText(text, left, initialBaseline, textPaint);
                canvas.restore(); // 与canvas.save()对应：恢复画布
            }
        }
        // Paint.setColor above replaced bgPaint's alpha with the color's alpha, so both paints
        // return to opaque before the bitmap layers are drawn.
        bgPaint.setAlpha(255);
        lightPaint.setAlpha(255);

        // 画闭合的宝盖
        if (!isBitmapInvalid(boxClosedBitmap) && !closedBoxHidden) {
            canvas.save();
            float top = boxRect.top + boxOffsetY;
            float bottom = boxRect.bottom + boxOffsetY;
            boxDrawRect.set(boxRect.left, top, boxRect.right, bottom);
            // Maps 0..1 to 0..255 with rounding, so 0.5 becomes 128.
            int alpha = (int) (boxAlpha * 255 + 0.5f);
            lightPaint.setAlpha(alpha);
            // Rotation pivots on the shifted icon's own centre, so the box swings in place while
            // it bounces.
            canvas.rotate(boxRotation, boxDrawRect.centerX(), boxDrawRect.centerY());
            canvas.drawBitmap(boxClosedBitmap, null, boxDrawRect, lightPaint);
            canvas.restore();
        }

        // 画半开的宝盖
        if (!isBitmapInvalid(boxOpenBitmap) && !openBoxHidden) {
            canvas.save();
            float top = lidRect.top + lidOffsetY;
            // Top and bottom move together, so the lid bounces up and down at its own size.
            float bottom = lidRect.bottom + lidOffsetY;
            lidDrawRect.set(lidRect.left, top, lidRect.right, bottom);
            int alpha = (int) (lidAlpha * 255 + 0.5f);
            bgPaint.setAlpha(alpha);
            canvas.drawBitmap(boxOpenBitmap, null, lidDrawRect, bgPaint);
            canvas.restore();
        }

        // 画光束
        if (!isBitmapInvalid(light1Bitmap) && !light1Hidden) {
            canvas.save();
            int alpha = (int) (light1Alpha * 255 + 0.5f);
            lightPaint.setAlpha(alpha);
            // Scaling about lightRect's centre grows or shrinks the burst around the icon; the
            // third burst is drawn without scaling.
            canvas.scale(lightScale1, lightScale1, lightRect.centerX(), lightRect.centerY());
            canvas.drawBitmap(light1Bitmap, null, lightRect, lightPaint);
            canvas.restore();
        }
        if (!isBitmapInvalid(light2Bitmap) && !light2Hidden) {
            canvas.save();
            int alpha = (int) (light2Alpha * 255 + 0.5f);
            lightPaint.setAlpha(alpha);
            canvas.scale(lightScale2, lightScale2, lightRect.centerX(), lightRect.centerY());
            canvas.drawBitmap(light2Bitmap, null, lightRect, lightPaint);
            canvas.restore();
        }
        if (!isBitmapInvalid(light3Bitmap) && !light3Hidden) {
            canvas.save();
            int alpha = (int) (light3Alpha * 255 + 0.5f);
            lightPaint.setAlpha(alpha);
            canvas.drawBitmap(light3Bitmap, null, lightRect, lightPaint);
            canvas.restore();
        }
    }

    // 外部调用 设置金币文本和颜色
    public final void performShowView(String coins, int backgroundColor, int textColor) {
        // requestLayout, not just invalidate, because onMeasure must recompute the text width and
        // every rect for the new string.
        this.text = coins;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        requestLayout();
    }

    /**
     * 根据主题，改变颜色和宝箱透明度
     */
    public final void performOnThemeChange(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        // 根据夜间模式改变宝盒图片的透明度
        nightMode = PluginRely.getEnableNight();
        boxAlpha = nightMode ? 0.3f : 0.5f;
        invalidate();
    }

    // 展开动画
    public final void playExpandAnimation() {
        // nightMode is sampled when the animation starts, and the listener reads that value on
        // every frame.
        nightMode = PluginRely.getEnableNight();
        // resetState runs before the running check, so a call made while expanding resets the
        // fields and the running animator's next frame rewrites them.
        resetState();
        if (expandAnimator != null && expandAnimator.isRunning()) {
            return;
        }
        // A finished animator is cancelled, stripped of listeners and replaced with a new 0-to-1,
        // 2000 ms animator.
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator.removeAllListeners();
            expandAnimator = null;
        }
        expandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        expandAnimator.setDuration(2000L);
        expandAnimator.addUpdateListener(expandListener);
        expandAnimator.start();
    }

    // 收起动画
    public final void playCollapseAnimation() {
        // Same start sequence as playExpandAnimation, with its own animator and
        // CollapseUpdateListener.
        nightMode = PluginRely.getEnableNight();
        resetState();
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            return;
        }
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator.removeAllListeners();
            collapseAnimator = null;
        }
        collapseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        collapseAnimator.setDuration(2000L);
        collapseAnimator.addUpdateListener(collapseListener);
        collapseAnimator.start();
    }

    /**
     * 直接显示展开后的状态
     */
    public final void showViewAsExpandedState() {
        // Jumps straight to a rest state: the pill is hidden and only the closed box is shown,
        // unrotated, unshifted and dimmed as in performOnThemeChange.
        nightMode = PluginRely.getEnableNight();
        bgHidden = true;
        closedBoxHidden = false;
        openBoxHidden = true;
        light1Hidden = true;
        light2Hidden = true;
        light3Hidden = true;
        boxOffsetY = 0;
        boxRotation = 0;
        boxAlpha = nightMode ? 0.3f : 0.5f;
        invalidate();
    }

    /**
     * Returns to an untransformed start: pill and both box layers enabled, lights hidden; lidAlpha
     * and nightMode are left as they are.
     */
    private void resetState() {
        boxRotation = 0; //    宝箱图标旋转
        lightScale1 = 1; //    光束1缩放
        lightScale2 = 1;    // 光束2缩放
        light1Alpha = light2Alpha = light3Alpha = 1; // 光束透明度
        boxOffsetY = 0; // 宝箱Y轴偏移
        lidOffsetY = 0; // 盖子在动画中过程中Y方向上的位移
        stepFraction = 0.06666667f; // 动画移动像素基数
        boxAlpha = 1; // 宝箱图标的透明度
        offsetX = 0; // 文字背景区域横向位移
        bgHidden = false; // 金币文字背景区域需要隐藏
        closedBoxHidden = false; //    闭合宝盖需要隐藏
        openBoxHidden = false; //    开启宝盖需要隐藏
        light1Hidden = true; //    光束1需要隐藏
        light2Hidden = true; //    光束2需要隐藏
        light3Hidden = true; //    光束3需要隐藏
    }

    // 插值计算
    final float interpolate(float start, float progress, float duration) {
        // Each stepFraction of progress adds one duration to start; for example start -12,
        // progress 0.03 and duration 24 give 0.45 * 24 - 12 = -1.2.
        return (progress / stepFraction) * duration + start;
    }

    /**
     * Drawing a recycled bitmap throws, so layers whose bitmap fails this check are skipped.
     */
    private static boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }
}
