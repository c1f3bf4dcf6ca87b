/*
 * Advances a RaldeRoView's animation one frame at a time. On each animator tick it reads the
 * animation's current fraction and passes that same value to every per-part update method on the
 * view.
 */
package com.torbedor.iReader.module.driver.ui;

import android.animation.ValueAnimator;

class RaldeRoViewAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final RaldeRoView view;

    RaldeRoViewAnimListener(RaldeRoView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();

        view.updateLockFlags(fraction);
        view.updateTextOffset(fraction);
        view.updateBoxRotation(fraction);
        view.updateBoxOffset(fraction);
        view.updateBoxOpenAlpha(fraction);

        // update icon animation process.
        view.updateBoxAlpha(fraction);
        view.updateLight12Scale(fraction);
        // update content text animation process.
        view.updateLightAlphas(fraction);
        view.updateBoxOpenOffset(fraction);

        // Redraws only after all the setters have run, so each frame draws one consistent set of
        // values.
        view.invalidate();
    }
}
