/*
 * Runs one frame of a RaldeRoViewNew animation. The view's state field picks which frame routine
 * gets the fraction, the view is redrawn, and stateReady tracks whether the animation is still
 * running.
 */
package com.torbedor.iReader.module.driver.ui;

import android.animation.ValueAnimator;

 class RaldeRoViewNewAnimListener implements  ValueAnimator.AnimatorUpdateListener {
    final RaldeRoViewNew messageView;

     RaldeRoViewNewAnimListener(RaldeRoViewNew messageView) {
        this.messageView = messageView;
    }

     @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // The states are checked one after another. Any state other than 1 to 4 runs no routine,
        // but the view is still invalidated below.
        if  (messageView.state == 1) {
            messageView.updateShakeFrame(fraction);
        }
        if (messageView.state == 2) {
            messageView.resetFrame(fraction);
        }
        if  (messageView.state == 3) {
            messageView.updateWobbleFrame(fraction);
        }
        if (messageView.state == 4) {
            messageView.updateTransFade(fraction);
        }

        messageView.invalidate();
        // The flag stays true while frames are still coming and turns false on the last frame. For
        // example, 0.5 gives true and 1.0 gives false.
        messageView.stateReady = fraction < 1.0f;
    }
 }
