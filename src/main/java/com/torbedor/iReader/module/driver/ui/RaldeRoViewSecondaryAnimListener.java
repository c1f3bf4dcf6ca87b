/*
 * Runs a second animation on a RaldeRoView. Every tick passes the animator's current fraction to
 * the hidden-flag, text slide-out and late box alpha updaters, then redraws once.
 */
package com.torbedor.iReader.module.driver.ui;

import android.animation.ValueAnimator;

class RaldeRoViewSecondaryAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final RaldeRoView view;

    RaldeRoViewSecondaryAnimListener(RaldeRoView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();

        // update box hidden flag;
        view.updateBoxHiddenFlag(fraction);

        // update box showing animation process.
        view.updateTextSlideOut(fraction);
        view.updateBoxAlphaLate(fraction);

        // Calling invalidate after the three updaters makes the frame draw with all of them
        // applied.
        view.invalidate();
    }
}
