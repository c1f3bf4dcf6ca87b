/*
 * Draws a cache image response onto a CoverView only if it still matches that view, then notifies
 * an optional BitmapLoadCallback. The view's tag holds the cache key of its current request and is
 * compared with the key on each response or error. A result whose key differs is neither drawn nor
 * used to reset the cover, though the callback is still told.
 */
package com.torbedor.iReader.bookbrowser.util;

import com.torbedor.iReader.bookbrowser.listener.BitmapLoadCallback;
import com.torbedor.iReader.bookbrowser.ui.widget.CoverView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class CoverViewListener implements ImageListener {

    private CoverView coverView;
    private BitmapLoadCallback listener;

    CoverViewListener(CoverView coverView, BitmapLoadCallback listener) {
        this.coverView = coverView;
        this.listener = listener;
    }

    @Override
    public final void onResponse(ImageContainer container, boolean isImmediate) {
        Object targetObj = coverView.getZyTag();
        // Without a String tag, nothing is drawn and the callback is not notified at all.
        if (targetObj != null && targetObj instanceof String) {
            String tag = (String) targetObj;
            if (!AppUtils.isRecycle(container.mBitmap)) {
                if (container.mCacheKey.equals(tag)) {
                    coverView.setImageBitmap(container.mBitmap, true);
                }
            }
            if (listener != null) {
                listener.onSuccess("");
            }
        }
    }

    @Override
    public final void onErrorResponse(ErrorVolley error) {
        Object targetObj = coverView.getZyTag();
        if (targetObj != null && targetObj instanceof String) {
            String tag = (String) targetObj;
            // Resets to the default cover only when the failed request's key matches; a null error
            // skips the reset but still reports failure.
            if (error != null && error.mCacheKey.equals(tag)) {
                coverView.setCoverDefault();
            }
            if (listener != null) {
                listener.onFail("");
            }
        }
    }
}
