/*
 * Forwards ZyImageLoaderListener results to a BitmapLoadCallback, keeping the bitmap, URL,
 * memory-cache flag, exception and error drawable exactly as received.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.bookbrowser.listener.BitmapLoadCallback;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

final class ZyLoaderCallbackWrapper implements ZyImageLoaderListener {

    private BitmapLoadCallback listener;

    ZyLoaderCallbackWrapper(BitmapLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(Bitmap response, String url, boolean isFromMem) {
        // When no callback was supplied, both success and error calls return without doing
        // anything.
        if (listener != null) {
            listener.onSuccess(response, url, isFromMem);
        }
    }

    @Override
    public final void onError(Exception error, String url, Drawable errorDrawable) {
        if (listener != null) {
            listener.onError(error, url, errorDrawable);
        }
    }

}
