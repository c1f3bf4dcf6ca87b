/*
 * Draws a loading indicator of two coloured balls that swing past each other around the view's
 * centre, growing and shrinking as they cross. BallAnimation computes each ball's x position and
 * radius per frame, stores them in the two Ball holders and posts a redraw; onDraw only reads
 * those holders and paints at the vertical centre. Visibility, window and detach callbacks start
 * the animation when the view is shown and cancel and reset it when it is hidden. The colour,
 * radius and distance setters apply only while the animation exists and is not initialized.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.BaseAnimation;

public class BallProgressBar extends View {

    private static final int DEFAULT_DISTANCE = 30;
    private static final int DEFAULT_MAX_RADIUS = 20;
    private static final int DEFAULT_MIN_RADIUS = 10;
    private static final int DEFAULT_ONE_BALL_COLOR = Color.parseColor("#F4C13A");
    private static final int DEFAULT_TWO_BALL_COLOR = Color.parseColor("#E1716A");
    private static final int DEFAULT_ANIMATOR_DURATION = 1000;

    private float mCenterX;
    private float mCenterY;
    private float maxRadius = DEFAULT_MAX_RADIUS;
    private float minRadius = DEFAULT_MIN_RADIUS;
    /**
     * Radius both balls pass through when they are farthest apart, halfway between minRadius and
     * maxRadius.
     */
    private float mCenterRadius;
    /**
     * Each ball's horizontal offset from mCenterX at the ends of its swing, so the balls are at
     * most 2 * mDistance apart.
     */
    private int mDistance = DEFAULT_DISTANCE;
    private long mDuration = DEFAULT_ANIMATOR_DURATION;

    private Ball mOneBall;
    private Ball mTwoBall;
    private Paint mPaint;
    private BallAnimation mBallAnimation;

    public BallProgressBar(Context context) {
        super(context);
        init(context);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The dip values replace the DEFAULT_ constants. mCenterRadius is the midpoint of the radii,
     * e.g. 7 and 3 dip give 5 dip; setMaxRadius and setMinRadius keep it so.
     */
    private void init(Context context) {
        maxRadius = AppUtils.dipToPixel(APP.getAppContext(), 7);
        minRadius = AppUtils.dipToPixel(APP.getAppContext(), 3);
        mDistance = AppUtils.dipToPixel(APP.getAppContext(), 10);

        mOneBall = new Ball();
        mTwoBall = new Ball();

        mOneBall.setColor(DEFAULT_ONE_BALL_COLOR);
        mTwoBall.setColor(DEFAULT_TWO_BALL_COLOR);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBallAnimation = new BallAnimation();
        mCenterRadius = (maxRadius + minRadius) * 0.5f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division, so a 101 px wide view centres at 50, not 50.5. Both balls start on the
        // centre with radius 0, so nothing shows until the animation sets their sizes.
        mCenterX = w / 2;
        mCenterY = h / 2;
        mOneBall.setCenterX(mCenterX);
        mTwoBall.setCenterX(mCenterX);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Calls into the animation before reading the balls, so any update it makes there is drawn
        // in this same frame.
        if (mBallAnimation != null) {
            mBallAnimation.onCallDraw(this);
        }
        // The smaller ball is painted first so the larger one overlaps it where they cross; when
        // the radii are equal, ball one is painted first.
        if (mOneBall.getRadius() > mTwoBall.getRadius()) {
            mPaint.setColor(mTwoBall.getColor());
            canvas.drawCircle(mTwoBall.getCenterX(), mCenterY, mTwoBall.getRadius(), mPaint);
            mPaint.setColor(mOneBall.getColor());
            canvas.drawCircle(mOneBall.getCenterX(), mCenterY, mOneBall.getRadius(), mPaint);
        } else {
            mPaint.setColor(mOneBall.getColor());
            canvas.drawCircle(mOneBall.getCenterX(), mCenterY, mOneBall.getRadius(), mPaint);
            mPaint.setColor(mTwoBall.getColor());
            canvas.drawCircle(mTwoBall.getCenterX(), mCenterY, mTwoBall.getRadius(), mPaint);
        }
    }

    /**
     * Linear interpolation: a fraction of 0.5 from 5 to 7 gives 6, and fractions outside 0..1
     * extrapolate.
     */
    public float evaluate(float fraction, float start, float end) {
        return start + (end - start) * fraction;
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change. super runs first so that startBallAnimation, which checks
        // getVisibility, sees the new value.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                stopBallAnimation();
            } else {
                startBallAnimation();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility passed in may belong to an ancestor, but starting still requires this
        // view itself to be VISIBLE.
        if (visibility == GONE || visibility == INVISIBLE) {
            stopBallAnimation();
        } else {
            startBallAnimation();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            stopBallAnimation();
        } else {
            startBallAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBallAnimation();
    }

    public void setOneBallColor(int color) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            mOneBall.setColor(color);
        }
    }

    public void setmTwoBallColor(int color) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            mTwoBall.setColor(color);
        }
    }

    public void setMaxRadius(float radius) {
        // Like the colour, distance and other radius setters, this is ignored while the animation
        // is initialized. Otherwise mCenterRadius is recomputed: max 8 with min 4 gives 6.
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            maxRadius = radius;
            mCenterRadius = (maxRadius + minRadius) * 0.5f;
        }
    }

    public void setMinRadius(float radius) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            minRadius = radius;
            mCenterRadius = (maxRadius + minRadius) * 0.5f;
        }
    }

    public void setmDistance(int distance) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            mDistance = distance;
        }
    }

    public void setmDuration(long duration) {
        // Unlike the other setters this has no guard: the value is stored and also passed straight
        // to the existing animation.
        mDuration = duration;
        if (mBallAnimation != null) {
            mBallAnimation.setDuration(duration);
        }
    }

    public void startBallAnimation() {
        // Does nothing unless this view is VISIBLE. It recreates the animation if it is absent and
        // calls start only when the animation does not report itself initialized.
        if (getVisibility() == VISIBLE) {
            if (mBallAnimation == null) {
                mBallAnimation = new BallAnimation();
            }
            if (!mBallAnimation.isInitialized()) {
                mBallAnimation.setDuration(mDuration);
                mBallAnimation.start();
                invalidate();
            }
        }
    }

    public void stopBallAnimation() {
        if (mBallAnimation != null) {
            // Cancels and resets the animation object instead of discarding it, so the next
            // startBallAnimation reuses the same instance.
            mBallAnimation.cancel();
            mBallAnimation.reset();
        }
    }

    /**
     * Mutable holder for one ball's colour, horizontal centre and radius; the vertical centre is
     * the shared mCenterY.
     */
    public class Ball {
        private int mColor;
        private float mCenterX;
        private float mRadius;

        public float getRadius() {
            return mRadius;
        }

        public void setRadius(float radius) {
            mRadius = radius;
        }

        public float getCenterX() {
            return mCenterX;
        }

        public void setCenterX(float centerX) {
            mCenterX = centerX;
        }

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            mColor = color;
        }

    }

    private class BallAnimation extends BaseAnimation {
        @Override
        public void initialize() {
            // Repeats without end. The DecelerateInterpolator spans the whole four-phase cycle, so
            // the first quarter passes fastest in real time and the last slowest.
            setRepeatMode(-1);
            setRepeatCount(INFINITE);
            setInterpolator(new DecelerateInterpolator());
            super.initialize();
        }

        @Override
        protected void applyTransformation(float interpolatedTime) {
            // These defaults are used only when interpolatedTime falls outside 0..1: radius 0,
            // with ball one mDistance left of centre and ball two mDistance right.
            float oneRadius = 0;
            float twoRadius = 0;
            float oneX = -1;
            float twoX = 1;
            // Each quarter maps to a local fraction 0..1 via (t - start) * 4. Ball one goes left,
            // centre, right, centre, left, and ball two mirrors it. With min 3, max 7 and centre 5
            // at t = 0.125, the fraction 0.5 gives radii 6 and 4 and offsets -0.5 and 0.5, i.e.
            // mDistance / 2 on each side.
            if (interpolatedTime < 0.25) {
                oneRadius = evaluate(interpolatedTime * 4, mCenterRadius, maxRadius);
                twoRadius = evaluate(interpolatedTime * 4, mCenterRadius, minRadius);
                oneX = evaluate(interpolatedTime * 4, -1, 0);
                twoX = evaluate(interpolatedTime * 4, 1, 0);
            }
            if (interpolatedTime >= 0.25 && interpolatedTime < 0.50) {
                oneRadius = evaluate((interpolatedTime - 0.25f) * 4, maxRadius, mCenterRadius);
                twoRadius = evaluate((interpolatedTime - 0.25f) * 4, minRadius, mCenterRadius);
                oneX = evaluate((interpolatedTime - 0.25f) * 4, 0, 1);
                twoX = evaluate((interpolatedTime - 0.25f) * 4, 0, -1);
            }
            // At the second crossing, t = 0.75, the sizes are reversed: ball two is at maxRadius
            // and ball one at minRadius.
            if (interpolatedTime >= 0.50 && interpolatedTime < 0.75) {
                oneRadius = evaluate((interpolatedTime - 0.50f) * 4, mCenterRadius, minRadius);
                twoRadius = evaluate((interpolatedTime - 0.50f) * 4, mCenterRadius, maxRadius);
                oneX = evaluate((interpolatedTime - 0.50f) * 4, 1, 0);
                twoX = evaluate((interpolatedTime - 0.50f) * 4, -1, 0);
            }
            if (interpolatedTime >= 0.75 && interpolatedTime <= 1) {
                oneRadius = evaluate((interpolatedTime - 0.75f) * 4, minRadius, mCenterRadius);
                twoRadius = evaluate((interpolatedTime - 0.75f) * 4, maxRadius, mCenterRadius);
                oneX = evaluate((interpolatedTime - 0.75f) * 4, 0, -1);
                twoX = evaluate((interpolatedTime - 0.75f) * 4, 0, 1);
            }
            float oneCenterX = mCenterX + mDistance * oneX;
            float twoCenterX = mCenterX + mDistance * twoX;

            mOneBall.setCenterX(oneCenterX);
            mOneBall.setRadius(oneRadius);
            mTwoBall.setCenterX(twoCenterX);
            mTwoBall.setRadius(twoRadius);
            // Schedules a redraw on the next animation frame so the new positions and radii are
            // painted.
            ViewCompat.postInvalidateOnAnimation(BallProgressBar.this);
        }
    }
}
