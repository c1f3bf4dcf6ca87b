/*
 * Frame-clocked animation whose whole state sits in the fields below. start() arms it with no
 * start time yet. Each onCallDraw reads the animation clock, folds any whole runs that passed into
 * the repeat count and direction, and then calls the subclass's applyTransformation. Either
 * cancel() or the end of the last run clears the running flag. reset() also drops the initialized
 * flag, so the next start() runs initialize() again. No field is synchronized.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * An animation driven by a view's drawing: the view calls onCallDraw from onDraw, which works out
 * the interpolated time from the animation clock, hands it to applyTransformation and asks for
 * the next frame while the animation runs.
 */
public abstract class BaseAnimation {

    /** Repeat count for an animation that repeats until cancelled. */
    public static final int INFINITE = -1;
    /** Each repeat plays from the start again. */
    public static final int RESTART = 1;
    /** Each repeat plays in the other direction. */
    public static final int REVERSE = 2;

    /**
     * Sentinel start time meaning the clock has not started yet; the animation clock counts up
     * from zero, so -1 never matches a real frame time.
     */
    private static final long START_ON_FIRST_FRAME = -1;

    private long mDuration;
    private Interpolator mInterpolator;
    private int mRepeatCount = 0;
    private int mRepeatMode = RESTART;

    private boolean mInitialized = false;
    private boolean mRunning = false;
    private long mStartTime = START_ON_FIRST_FRAME;
    /**
     * Repeats played so far after the first run; compared with mRepeatCount to tell when the last
     * run has ended.
     */
    private int mRepeated = 0;
    /**
     * True while the current run plays backwards; it is applied after the run is chosen, turning a
     * time of 0..1 into 1..0.
     */
    private boolean mCycleFlip = false;

    public BaseAnimation() {
    }

    /**
     * Sets the defaults that setters did not change. Subclasses set their own values and then
     * call super.initialize(). Called by start() when the animation is not initialized.
     */
    public void initialize() {
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Starts on the next frame drawn: the clock starts at the first onCallDraw.
     */
    public void start() {
        if (!mInitialized) {
            initialize();
        }
        // Clearing the start time here, instead of setting it to now, means a delay between
        // start() and the first draw does not eat into the first run.
        mStartTime = START_ON_FIRST_FRAME;
        mRepeated = 0;
        mCycleFlip = false;
        mRunning = true;
    }

    /**
     * Stops at the current frame; later onCallDraw calls do nothing. The animation stays
     * initialized until reset().
     */
    public void cancel() {
        mRunning = false;
    }

    /**
     * Back to the state before start(): not running and not initialized, so the next start()
     * initializes again.
     */
    public void reset() {
        mRunning = false;
        mInitialized = false;
        mStartTime = START_ON_FIRST_FRAME;
        mRepeated = 0;
        mCycleFlip = false;
    }

    public void setDuration(long duration) {
        mDuration = duration < 0 ? 0 : duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * How many times to play again after the first run; INFINITE (-1), or any negative value,
     * repeats until cancelled.
     */
    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount < 0 ? INFINITE : repeatCount;
    }

    /**
     * REVERSE plays every other repeat backwards. Anything else, such as -1, restarts each
     * repeat from the beginning.
     */
    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode == REVERSE ? REVERSE : RESTART;
    }

    /**
     * Called from the view's onDraw. Works out the time within the current run, from 0 to 1,
     * runs it through the interpolator, applies it and invalidates the view for the next frame.
     * At the end of the last run it applies the end value once and stops.
     */
    public void onCallDraw(View view) {
        if (!mRunning) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (mStartTime == START_ON_FIRST_FRAME) {
            mStartTime = now;
        }
        long elapsed = now - mStartTime;
        float normalizedTime;
        boolean ended = false;
        // A zero duration, including one clamped from a negative value, ends on the first frame:
        // the end value is applied once and no further frame is requested.
        if (mDuration <= 0) {
            normalizedTime = 1f;
            ended = true;
        } else if (elapsed < mDuration) {
            normalizedTime = elapsed / (float) mDuration;
        } else {
            // One or more runs have passed since the last frame.
            long cycles = elapsed / mDuration;
            // Repeats while the runs that passed still fit the count. With duration 1000, elapsed
            // 2500 and INFINITE repeats, cycles is 2, the start time moves on by 2000 and the time
            // within the run is 0.5.
            if (mRepeatCount == INFINITE || mRepeated + cycles <= mRepeatCount) {
                mRepeated += (int) Math.min(cycles, Integer.MAX_VALUE);
                // In REVERSE mode an odd number of passed runs changes direction; an even number
                // lands back in the same direction.
                if (mRepeatMode == REVERSE && (cycles % 2) == 1) {
                    mCycleFlip = !mCycleFlip;
                }
                mStartTime += cycles * mDuration;
                normalizedTime = (now - mStartTime) / (float) mDuration;
            } else {
                // The last run has passed, so the direction is set as if every remaining repeat
                // had played, and the end value matches the final run. With REVERSE, a repeat
                // count of 1 and none played yet, one flip turns the end time of 1 into 0, back at
                // the start.
                if (mRepeatMode == REVERSE && ((mRepeatCount - mRepeated) % 2) == 1) {
                    mCycleFlip = !mCycleFlip;
                }
                mRepeated = mRepeatCount;
                normalizedTime = 1f;
                ended = true;
            }
        }
        if (mCycleFlip) {
            normalizedTime = 1f - normalizedTime;
        }
        Interpolator interpolator = mInterpolator;
        // A null interpolator passes the linear time through unchanged; this happens when
        // setInterpolator(null) is called after initialize().
        float interpolatedTime = interpolator == null ? normalizedTime
                : interpolator.getInterpolation(normalizedTime);
        applyTransformation(interpolatedTime);

        if (ended) {
            mRunning = false;
        } else if (view != null) {
            // Only a running animation that has a view asks for another frame. With a null view,
            // the next onCallDraw waits for some other redraw by the caller.
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    /**
     * Applies the animation at interpolatedTime, the interpolated time within the current run,
     * from 0 to 1.
     */
    protected abstract void applyTransformation(float interpolatedTime);
}
