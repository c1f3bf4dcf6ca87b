/*
 * Draws a book cover inside a frame of soft shadows. onMeasure sizes the view from a 3:4 cover
 * plus the static shadow insets, onSizeChanged places the cover rectangle and builds the shadow
 * gradients and crop from it, and onDraw paints shadows, the default fill, the centre-cropped
 * bitmap and the press overlay in that order. Two ValueAnimators drive the changes: the fade sets
 * the bitmap paint's alpha through updatePaint, and the press animation sets mFraction, each
 * redrawing through invalidateView. setImageBitmap and resetCover can be reached from the
 * CoverView constructor before init has run, so they return early until the animators exist.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 书封：封面四周留出阴影，图片到达时淡入，按下时封面变暗。
 * The view is the cover plus its shadows: the cover sits sBookShadowL/Top/R/Bottom pixels inside
 * the view's edges, which is why the item layouts add or subtract these values around it.
 */
public class BookView extends CoverView {

    /**
     * The shadow insets, read once when the class loads, from the same dimens the knowledge item
     * layouts use. Left is item_book_shadow_lr, right is item_book_shadow_r.
     */
    public static int sBookShadowL = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    public static int sBookShadowR = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    public static int sBookShadowTop = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_top);
    public static int sBookShadowBottom = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);

    /**
     * Height of the visible cover over its width (3:4). It gives the height when the layout leaves
     * it open (WRAP_CONTENT), e.g. 40dp wide gives 53.33dp high, plus the top and bottom shadows.
     */
    private static final float COVER_RATIO = 4f / 3f;

    /**
     * Durations in milliseconds, as ValueAnimator.setDuration takes them.
     */
    private static final int FADE_DURATION = 300;
    private static final int PRESS_DURATION = 150;

    private static final int DEFAULT_COVER_COLOR = Color.parseColor("#FFF5F5F5");
    private static final int SHADOW_COLOR = Color.parseColor("#26000000");
    private static final int PRESS_COLOR = Color.BLACK;
    /** Alpha of the black overlay when fully pressed (about 20%). */
    private static final int PRESS_MAX_ALPHA = 0x33;

    /** Progress of the press effect: 0 released, 1 fully pressed. Written by PressUpdateListener. */
    public float mFraction;

    /**
     * Null whenever there is no usable image; onDraw then shows only the default fill.
     */
    private Bitmap mCoverBitmap;
    /**
     * mSrcRect is the part of the bitmap drawn and mCoverRect the cover area inside the shadows;
     * both are reused on every frame instead of being allocated.
     */
    private final Rect mSrcRect = new Rect();
    private final RectF mCoverRect = new RectF();

    private Paint mCoverPaint;
    private Paint mDefaultPaint;
    private Paint mPressPaint;
    private Paint mLeftShadowPaint;
    private Paint mRightShadowPaint;
    private Paint mTopShadowPaint;
    private Paint mBottomShadowPaint;

    private ValueAnimator mFadeAnimator;
    private ValueAnimator mPressAnimator;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor; until it has, the animators and paints are null, which
     * setImageBitmap, resetCover, updatePaint and setPressed test for.
     */
    private void init() {
        mCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDefaultPaint.setColor(DEFAULT_COVER_COLOR);
        mPressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPressPaint.setColor(PRESS_COLOR);
        mLeftShadowPaint = new Paint();
        mRightShadowPaint = new Paint();
        mTopShadowPaint = new Paint();
        mBottomShadowPaint = new Paint();

        // Cover fade-in: FadeUpdateListener hands the fraction, 0 to 1, to updatePaint.
        mFadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFadeAnimator.setDuration(FADE_DURATION);
        mFadeAnimator.addUpdateListener(new FadeUpdateListener(this));

        // Press effect: PressUpdateListener stores the fraction in mFraction. Played forwards on press and
        // reversed on release, so the fraction runs back to 0.
        mPressAnimator = ValueAnimator.ofFloat(0f, 1f);
        mPressAnimator.setDuration(PRESS_DURATION);
        mPressAnimator.setInterpolator(new DecelerateInterpolator());
        mPressAnimator.addUpdateListener(new PressUpdateListener(this));
    }

    /**
     * Only a dimension that is not EXACTLY is derived, and only from the other dimension when that
     * one offers a size. When both are AT_MOST the height follows the width; when both are EXACTLY
     * the given sizes stand; when both are UNSPECIFIED CoverView measures.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.UNSPECIFIED) {
            // The width is given: the height follows from the cover ratio.
            int coverWidth = Math.max(0, width - sBookShadowL - sBookShadowR);
            // Example with insets L = R = 4, T = 2, B = 6: a width of 100 leaves a cover 92 wide,
            // 92 x 4/3 = 122.67 rounds to 123, and the shadows make it 131.
            int wanted = Math.round(coverWidth * COVER_RATIO) + sBookShadowTop + sBookShadowBottom;
            // UNSPECIFIED takes the wanted height as is; AT_MOST caps it at the offered size, e.g.
            // 131 becomes 120 under an AT_MOST of 120.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.UNSPECIFIED) {
            // The height is given: the width follows from the cover ratio.
            int coverHeight = Math.max(0, height - sBookShadowTop - sBookShadowBottom);
            int wanted = Math.round(coverHeight / COVER_RATIO) + sBookShadowL + sBookShadowR;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        } else if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The max calls keep the rectangle from turning inside out when the view is smaller than
        // its shadows; a width below L + R gives a cover of zero width. The shadows and crop both
        // read mCoverRect, so it is set first.
        mCoverRect.set(sBookShadowL, sBookShadowTop, Math.max(sBookShadowL, w - sBookShadowR),
                Math.max(sBookShadowTop, h - sBookShadowBottom));
        updateShadow(w, h);
        updateSrcRect();
    }

    /**
     * Each shadow fades from SHADOW_COLOR at the cover edge to transparent at the view edge.
     */
    private void updateShadow(int w, int h) {
        // A zero inset gets no shader, and onDraw then skips that side.
        mLeftShadowPaint.setShader(sBookShadowL <= 0 ? null : new LinearGradient(mCoverRect.left, 0, 0, 0,
                SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        mRightShadowPaint.setShader(sBookShadowR <= 0 ? null : new LinearGradient(mCoverRect.right, 0, w, 0,
                SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        mTopShadowPaint.setShader(sBookShadowTop <= 0 ? null : new LinearGradient(0, mCoverRect.top, 0, 0,
                SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        mBottomShadowPaint.setShader(sBookShadowBottom <= 0 ? null : new LinearGradient(0, mCoverRect.bottom, 0, h,
                SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    /**
     * Picks the centre part of the bitmap that has the cover's proportions (centre crop).
     */
    private void updateSrcRect() {
        // Also called from setImageBitmap, so the crop is right whether the image or the size
        // arrives first. Example: a 300 x 300 bitmap in a 90 x 120 cover gives scale = max(0.3,
        // 0.4) = 0.4, so a 225 x 300 region starting at x = 37 is taken, which has the cover's 3:4
        // shape.
        if (AppUtils.isRecycle(mCoverBitmap)) {
            return;
        }
        int bw = mCoverBitmap.getWidth();
        int bh = mCoverBitmap.getHeight();
        float cw = mCoverRect.width();
        float ch = mCoverRect.height();
        if (cw <= 0 || ch <= 0 || bw <= 0 || bh <= 0) {
            // Before layout the cover has no size; the whole bitmap is used until onSizeChanged
            // recomputes the crop.
            mSrcRect.set(0, 0, bw, bh);
            return;
        }
        float scale = Math.max(cw / bw, ch / bh);
        int sw = Math.min(bw, Math.round(cw / scale));
        int sh = Math.min(bh, Math.round(ch / scale));
        int left = (bw - sw) / 2;
        int top = (bh - sh) / 2;
        mSrcRect.set(left, top, left + sw, top + sh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Each shadow fills only the band along one side of the cover; the corner squares stay
        // empty.
        if (mLeftShadowPaint.getShader() != null) {
            canvas.drawRect(0, mCoverRect.top, mCoverRect.left, mCoverRect.bottom, mLeftShadowPaint);
        }
        if (mRightShadowPaint.getShader() != null) {
            canvas.drawRect(mCoverRect.right, mCoverRect.top, w, mCoverRect.bottom, mRightShadowPaint);
        }
        if (mTopShadowPaint.getShader() != null) {
            canvas.drawRect(mCoverRect.left, 0, mCoverRect.right, mCoverRect.top, mTopShadowPaint);
        }
        if (mBottomShadowPaint.getShader() != null) {
            canvas.drawRect(mCoverRect.left, mCoverRect.bottom, mCoverRect.right, h, mBottomShadowPaint);
        }

        boolean hasCover = !AppUtils.isRecycle(mCoverBitmap);
        // The default cover shows while there is no image, and under an image that is fading in.
        if (!hasCover || mCoverPaint.getAlpha() < 255) {
            canvas.drawRect(mCoverRect, mDefaultPaint);
        }
        if (hasCover) {
            canvas.drawBitmap(mCoverBitmap, mSrcRect, mCoverRect, mCoverPaint);
        }
        // Example: at mFraction 0.5 the overlay alpha is (int) (0x33 x 0.5) = 25. isPressEffect,
        // inherited from CoverView, turns the overlay off entirely.
        if (isPressEffect && mFraction > 0f) {
            mPressPaint.setAlpha((int) (PRESS_MAX_ALPHA * mFraction));
            canvas.drawRect(mCoverRect, mPressPaint);
        }
    }

    /**
     * The loaders end here (setImageBitmap(Bitmap) too, through CoverView). A smooth set fades the
     * image in over the default cover; otherwise it shows at once. A null or recycled bitmap
     * leaves the default cover.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap, boolean isSmooth) {
        if (mFadeAnimator == null) {
            // Called from the super constructor, before init.
            return;
        }
        // A fade still running for the previous image is cancelled first, so its updates cannot
        // overwrite the alpha set below.
        mFadeAnimator.cancel();
        mCoverBitmap = AppUtils.isRecycle(bitmap) ? null : bitmap;
        updateSrcRect();
        if (mCoverBitmap != null && isSmooth) {
            // Alpha goes to 0 before the fade starts, so the first frame does not flash the new
            // image at full opacity.
            updatePaint(0f);
            mFadeAnimator.start();
        } else {
            updatePaint(1f);
        }
    }

    /**
     * Drops the image, so a reused view shows the default cover until the next one arrives. The
     * bitmap is not recycled: it belongs to the image cache.
     */
    @Override
    public void resetCover() {
        if (mFadeAnimator == null) {
            return;
        }
        mFadeAnimator.cancel();
        mCoverBitmap = null;
        // updatePaint also redraws, which shows the default fill at once.
        updatePaint(1f);
    }

    /**
     * Same as resetCover: the default cover is simply the absence of an image.
     */
    @Override
    public void setCoverDefault() {
        resetCover();
    }

    /**
     * Sets the cover image's opacity from the fade fraction, 0 transparent to 1 opaque.
     */
    public void updatePaint(float fraction) {
        if (mCoverPaint == null) {
            return;
        }
        // Clamped to 0..1 before scaling; e.g. 0.5 gives (int) 127.5 = 127.
        float value = Math.max(0f, Math.min(1f, fraction));
        mCoverPaint.setAlpha((int) (255 * value));
        invalidateView();
    }

    /**
     * Redraws from any thread: the image callbacks are not always on the main thread.
     */
    public void invalidateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * The item layouts take the clicks; their pressed state reaches this view through
     * dispatchSetPressed and darkens the cover.
     */
    @Override
    public void setPressed(boolean pressed) {
        // changed is read before super.setPressed, since isPressed reports the new state
        // afterwards; repeating the current state does nothing.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (!changed || mPressAnimator == null || !isPressEffect) {
            return;
        }
        if (mPressAnimator.isRunning()) {
            // Turns a running press or release around from where it is.
            mPressAnimator.reverse();
        } else if (pressed) {
            mPressAnimator.start();
        } else if (mFraction > 0f) {
            // Released while idle: reverse plays from the fully pressed end back to 0, so even a
            // short tap darkens and then fades back. With mFraction already 0 nothing runs.
            mPressAnimator.reverse();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends both animations at their final values, so nothing keeps running off screen.
        if (mFadeAnimator != null && mFadeAnimator.isRunning()) {
            // end jumps the fade to its last frame, so the listener sets full opacity before the
            // view leaves.
            mFadeAnimator.end();
        }
        if (mPressAnimator != null && mPressAnimator.isRunning()) {
            mPressAnimator.cancel();
        }
        // cancel leaves mFraction wherever the press animation stopped, so it is reset and a
        // reattached view is drawn undarkened.
        mFraction = 0f;
    }

    /**
     * A static class with an explicit reference to the view, registered once in init and kept for
     * the view's life.
     */
    private static class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final BookView bookView;

        FadeUpdateListener(BookView bookView1) {
            super();
            bookView = bookView1;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Forwards the animated fraction, from 0 to 1, to updatePaint on every frame.
            bookView.updatePaint(animator.getAnimatedFraction());
        }
    }

    private static class PressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final BookView bookView;

        PressUpdateListener(BookView bookView1) {
            super();
            bookView = bookView1;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Stores the fraction before invalidating, so the redraw reads the new value.
            bookView.mFraction = animator.getAnimatedFraction();
            bookView.invalidateView();
        }
    }
}
