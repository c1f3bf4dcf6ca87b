package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.ValueAnimator;

class BookView$1 implements ValueAnimator.AnimatorUpdateListener {
    final BookView bookView;

    BookView$1(BookView bookView1) {
        super();
        bookView = bookView1;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Forwards the animated fraction, from 0 to 1, to updatePaint on every frame.
        bookView.updatePaint(animator.getAnimatedFraction());
    }
}
