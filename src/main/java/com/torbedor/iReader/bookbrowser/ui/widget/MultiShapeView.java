/*
 * Draws the view's image cut to a circle or rounded rectangle inside the padding, and draws the
 * background drawable in the same shape when there is no drawable or its bitmap is recycled. On
 * each draw, onDraw rebuilds the shape path, then picks one of three paths. A bitmap is painted
 * through a cached BitmapShader. Any other drawable is drawn by ImageView under a clip. With no
 * image, or a recycled bitmap, the background is drawn. setImageBitmap can fade a new image in by
 * animating the image alpha, and while the alpha is below 255 the background is drawn underneath.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.torbedor.iReader.bookbrowser.util.AppUtils;

/**
 * Image view drawn inside a shape: a circle, or a rectangle with rounded corners. While no image
 * is set it shows the background drawable (setBgDrawable) in the same shape.
 */
public class MultiShapeView extends CoverView {

    public static final int SHAPE_CIRCLE = 0;
    /** A rectangle with corners of the round radius; radius 0 gives square corners. */
    public static final int SHAPE_RECT = 1;

    private static final int FADE_DURATION = 300;

    /**
     * Starts as a rectangle, and with a radius of 0 the default look is a plain rectangle.
     */
    private int mShape = SHAPE_RECT;
    private int mRoundRadius;
    private Drawable mBgDrawable;

    private final Path mShapePath = new Path();
    private final RectF mShapeRect = new RectF();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * The bitmap that mBitmapShader was built from, kept so the shader is rebuilt only when the
     * bitmap changes.
     */
    private Bitmap mShaderBitmap;
    private BitmapShader mBitmapShader;
    private ObjectAnimator mFadeAnimator;

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiShapeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * SHAPE_CIRCLE (0) or SHAPE_RECT (1). Any other value is taken as SHAPE_RECT.
     */
    public void setShape(int shape) {
        mShape = shape == SHAPE_CIRCLE ? SHAPE_CIRCLE : SHAPE_RECT;
        invalidate();
    }

    /**
     * Corner radius in pixels of the rectangle shape.
     */
    public void setRoundRadius(int radius) {
        // A negative radius is clamped to 0, so addRoundRect never gets a negative corner size.
        mRoundRadius = Math.max(0, radius);
        invalidate();
    }

    /**
     * Shown, stretched to the view and cut to the shape, while no image is set.
     */
    public void setBgDrawable(Drawable drawable) {
        mBgDrawable = drawable;
        invalidate();
    }

    /**
     * The shape fills the area inside the padding. The circle is centred there, with the smaller
     * side as its diameter. Rebuilt on every draw, so size, padding, shape and radius changes all
     * take effect.
     */
    private void updateShapePath() {
        mShapePath.reset();
        int w = getWidth();
        int h = getHeight();
        // Before layout, or with a zero size, the path stays empty, and onDraw then draws nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        mShapeRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        if (mShapeRect.width() <= 0 || mShapeRect.height() <= 0) {
            return;
        }
        if (mShape == SHAPE_CIRCLE) {
            float radius = Math.min(mShapeRect.width(), mShapeRect.height()) / 2f;
            mShapePath.addCircle(mShapeRect.centerX(), mShapeRect.centerY(), radius, Path.Direction.CW);
        } else {
            mShapePath.addRoundRect(mShapeRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateShapePath();
        // An empty path also results when the padding leaves no area.
        if (mShapePath.isEmpty()) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawBg(canvas);
            return;
        }
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // isRecycle is also true for null, so the else-if below can tell a drawable that is not a
        // bitmap apart from a recycled bitmap.
        if (!AppUtils.isRecycle(bitmap)) {
            drawBitmap(canvas, drawable, bitmap);
        } else if (bitmap == null) {
            // Not a bitmap: let ImageView draw it, cut to the shape.
            int save = canvas.save();
            canvas.clipPath(mShapePath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            // A recycled bitmap cannot be drawn.
            drawBg(canvas);
        }
    }

    private void drawBg(Canvas canvas) {
        if (mBgDrawable == null) {
            return;
        }
        int save = canvas.save();
        canvas.clipPath(mShapePath);
        // The bounds are reset on every draw, so the background always fills the current shape
        // area even after a resize.
        mBgDrawable.setBounds((int) mShapeRect.left, (int) mShapeRect.top, (int) mShapeRect.right,
                (int) mShapeRect.bottom);
        mBgDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Fills the shape with the bitmap through a shader, so the edges are anti-aliased. The shader
     * matrix places the bitmap where ImageView would draw it: the drawable bounds, then the image
     * matrix of the scale type, then the padding.
     */
    private void drawBitmap(Canvas canvas, Drawable drawable, Bitmap bitmap) {
        // The shader is kept while the same bitmap is drawn, so there is no new allocation on each
        // frame.
        if (bitmap != mShaderBitmap || mBitmapShader == null) {
            mShaderBitmap = bitmap;
            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        Rect bounds = drawable.getBounds();
        mShaderMatrix.reset();
        // A zero-size bounds leaves the scale at identity. Otherwise, for example, a 100x50 bitmap
        // with bounds 200x100 gets scale 2 on both axes.
        if (bounds.width() > 0 && bounds.height() > 0) {
            mShaderMatrix.setScale(bounds.width() / (float) bitmap.getWidth(),
                    bounds.height() / (float) bitmap.getHeight());
        }
        mShaderMatrix.postTranslate(bounds.left, bounds.top);
        Matrix imageMatrix = getImageMatrix();
        if (imageMatrix != null) {
            // The image matrix is applied after the bounds, the same order ImageView uses when it
            // concatenates the image matrix with the drawable bounds.
            mShaderMatrix.postConcat(imageMatrix);
        }
        mShaderMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        mBitmapShader.setLocalMatrix(mShaderMatrix);

        if (getImageAlpha() < 255) {
            // Fading in: the background shows through.
            drawBg(canvas);
        }
        mBitmapPaint.setShader(mBitmapShader);
        // Image alpha drives the fade: at 0 only the background shows, and at 255 the bitmap fully
        // covers it.
        mBitmapPaint.setAlpha(getImageAlpha());
        canvas.drawPath(mShapePath, mBitmapPaint);
    }

    /**
     * The loaders end here (setImageBitmap(Bitmap) too, through CoverView). A smooth set fades the
     * image in over the background drawable. A null or recycled bitmap clears the image.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap, boolean isSmooth) {
        if (mFadeAnimator != null) {
            // A running fade is cancelled first, so it cannot keep animating the alpha of the
            // image being replaced.
            mFadeAnimator.cancel();
        }
        if (AppUtils.isRecycle(bitmap)) {
            setImageDrawable(null);
            // The alpha goes back to 255, so a fade cut short does not leave a later image drawn
            // half transparent.
            setImageAlpha(255);
            return;
        }
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        if (isSmooth) {
            if (mFadeAnimator == null) {
                // The animator sets the alpha through the imageAlpha property, so each frame calls
                // setImageAlpha and redraws. It is built once and restarted for every smooth set.
                mFadeAnimator = ObjectAnimator.ofInt(this, "imageAlpha", 0, 255);
                mFadeAnimator.setDuration(FADE_DURATION);
            }
            mFadeAnimator.start();
        } else {
            setImageAlpha(255);
        }
    }

    /**
     * Clears the image, so the background drawable shows until the next image arrives.
     */
    @Override
    public void resetCover() {
        if (mFadeAnimator != null) {
            mFadeAnimator.cancel();
        }
        setImageDrawable(null);
        setImageAlpha(255);
    }

    @Override
    public void setCoverDefault() {
        resetCover();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFadeAnimator != null && mFadeAnimator.isRunning()) {
            // end() jumps to the final alpha of 255, unlike cancel(), so the image is not left
            // partly transparent.
            mFadeAnimator.end();
        }
    }
}
