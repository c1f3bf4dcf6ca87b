// Stand-in for the host app's Glide 4 view target for bitmaps: it holds the target view, follows
// the request's lifecycle, shows the placeholder and error drawables on an ImageView target and
// reports the outcome to the image listener. Subclasses put the bitmap into their view.
package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

public abstract class BitmapCustomViewTarget7400<T extends View> {

    protected final T view;

    private ZyImageLoaderListener mImageListener;

    public BitmapCustomViewTarget7400(T view) {
        if (view == null) {
            throw new NullPointerException("view must not be null");
        }
        this.view = view;
    }

    /** The listener told of every loaded bitmap and every failure. */
    public void setImageListener(ZyImageLoaderListener listener) {
        mImageListener = listener;
    }

    /** The host's page became visible. The target holds no running work, so nothing resumes. */
    public void onStart() {
    }

    /** The host's page is hidden. The target holds no running work, so nothing pauses. */
    public void onStop() {
    }

    /** The target is done with for good: the listener is dropped and hears nothing more. */
    public void onDestroy() {
        mImageListener = null;
    }

    /** A load starts; an ImageView target shows the placeholder meanwhile. */
    protected void onResourceLoading(Drawable placeholder) {
        if (placeholder != null && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(placeholder);
        }
    }

    /** The loaded bitmap is released; an ImageView target shows the placeholder instead. */
    protected void onResourceCleared(Drawable placeholder) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(placeholder);
        }
    }

    /** The load failed; an ImageView target shows the error drawable and the listener is told. */
    public void onLoadFailed(Drawable errorDrawable, Object model) {
        if (errorDrawable != null && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(errorDrawable);
        }
        if (mImageListener != null) {
            mImageListener.onError(new Exception("image load failed: " + model),
                    model == null ? null : String.valueOf(model), errorDrawable);
        }
    }

    /**
     * The bitmap for model is ready; isCache is true when it came from a cache. The listener is
     * told; subclasses set the bitmap on their view.
     */
    public void onResourceReady(Bitmap resource, Object model, Transition<? super Bitmap> transition,
            boolean isCache) {
        if (mImageListener != null) {
            mImageListener.onResponse(resource, model == null ? null : String.valueOf(model), isCache);
        }
    }
}
