package com.torbedor.iReader.bookbrowser.ui.widget;

import android.animation.ValueAnimator;

class BookView$2 implements ValueAnimator.AnimatorUpdateListener {
    final BookView bookView;

    BookView$2(BookView bookView1) {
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
