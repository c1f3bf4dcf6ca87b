// Stand-in for SVGAPlayer's animation view: an ImageView that plays the frames of its
// SVGAVideoEntity in time (frame count / fps per loop, setLoops times, 0 = endlessly) without
// drawing them; the view shows its own image meanwhile. isAnimating is true while it plays.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGAVideoEntity mVideoItem;
    private int mLoops;
    private int mCurrentFrame;
    private ValueAnimator mAnimator;

    public SVGAImageView(Context context) {
        super(context);
    }

    /** The animation to play; a running one stops. */
    public void setVideoItem(SVGAVideoEntity videoItem) {
        stop();
        // Only the entity is kept here, so the view goes on showing its own image and no frame is
        // ever drawn, unlike SVGAPlayer, whose setVideoItem wraps the entity in an SVGADrawable
        // and sets it as the image drawable so that the current frame is rendered.
        mVideoItem = videoItem;
        mCurrentFrame = 0;
    }

    /** How many times the animation plays; 0 (the default) means endlessly. */
    public void setLoops(int loops) {
        mLoops = loops;
    }

    public boolean isAnimating() {
        return mAnimator != null;
    }

    /**
     * Goes to frame (clamped to the animation) and, with andPlay, plays on from there. Without a
     * video item nothing happens.
     */
    public void stepToFrame(int frame, boolean andPlay) {
        if (mVideoItem == null) {
            return;
        }
        stop();
        int frames = mVideoItem.getFrames();
        mCurrentFrame = Math.max(0, Math.min(frame, frames - 1));
        invalidate();
        if (!andPlay) {
            return;
        }
        final long frameMillis = 1000L / mVideoItem.getFPS();
        final ValueAnimator animator = ValueAnimator.ofInt(mCurrentFrame, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(Math.max(1, (frames - mCurrentFrame)) * frameMillis);
        animator.setRepeatCount(mLoops <= 0 ? ValueAnimator.INFINITE : mLoops - 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentFrame = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void stop() {
        ValueAnimator animator = mAnimator;
        mAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
