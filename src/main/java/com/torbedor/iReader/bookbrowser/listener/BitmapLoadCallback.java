/*
 * Declares the callbacks for loading a bitmap by file path: failure, success with or without the
 * bitmap and a cache flag, or an exception with an error drawable, plus the start, end, cancel and
 * repeat events of a BookAnimator.
 */
package com.torbedor.iReader.bookbrowser.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.bookbrowser.util.BookAnimator;

public interface BitmapLoadCallback {
    public void onFail(String filePath);

    public void onSuccess(Bitmap bitmap, String filePath, boolean isCache);

    public void onSuccess(String filePath);

    public void onError(Exception e, String filePath, Drawable errorDrawable);

    public void onAnimationStart(BookAnimator bookAnimator);

    public void onAnimationEnd(BookAnimator bookAnimator);

    public void onAnimationCancel(BookAnimator bookAnimator);

    public void onAnimationRepeat(BookAnimator bookAnimator);
}
