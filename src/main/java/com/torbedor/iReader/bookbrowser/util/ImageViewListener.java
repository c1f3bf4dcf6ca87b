/*
 * Sets a loaded bitmap on an ImageView only when the response's cache key equals the key given at
 * construction; failures leave the view unchanged.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.widget.ImageView;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class ImageViewListener implements ImageListener {

    private String cacheKey;
    private ImageView imageView;

    ImageViewListener(String cacheKey, ImageView imageView) {
        this.cacheKey = cacheKey;
        this.imageView = imageView;
    }

    @Override
    public final void onErrorResponse(ErrorVolley error) {
    }

    @Override
    public final void onResponse(ImageContainer container, boolean isImmediate) {
        // Bitmaps for which AppUtils.isRecycle returns true are never set on the view.
        if (AppUtils.isRecycle(container.mBitmap) == false) {
            if (container.mCacheKey.equals(cacheKey)) {
                imageView.setImageBitmap(container.mBitmap);
            }
        }
    }
}
