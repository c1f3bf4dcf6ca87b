package com.torbedor.iReader.module.driver.ui;

import android.animation.ValueAnimator;

/**
 * Drives the main float message animation: every property update reads the same fraction, so all
 * parts stay in step on each frame.
 */
class RaldeRoViewAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final RaldeRoView view;

    RaldeRoViewAnimListener(RaldeRoView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();

        view.updateLockFlags(fraction);
        view.updateTranslationX(fraction);
        view.updateBoxRotation(fraction);
        view.updateBadgeAlpha(fraction);
        view.updateIconAlpha(fraction);

        // update icon animation process.
        view.updateIconScale(fraction);
        view.onAnimationProgress(fraction);
        // update content text animation process.
        view.updateContentTextAnimation(fraction);
        view.updateContentTextAlpha(fraction);

        // Redraw only after every property has been set for this fraction.
        view.invalidate();
    }
}
