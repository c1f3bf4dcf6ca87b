/*
 * Converts image cache responses into BitmapLoadCallback calls for a single URL given at
 * construction, reporting the bitmap on success and the ErrorVolley on failure.
 */
package com.torbedor.iReader.bookbrowser.util;

import com.torbedor.iReader.bookbrowser.listener.BitmapLoadCallback;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class ContainerListenerWrapper implements ImageListener {

    private BitmapLoadCallback listener;
    private String url;

    ContainerListenerWrapper(BitmapLoadCallback listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public final void onResponse(ImageContainer container, boolean isImmediate) {
        // With no callback set, the response is dropped; isImmediate is not forwarded and the
        // memory flag is fixed at false.
        if (listener != null) {
            listener.onSuccess(container.getBitmap(), url, false);
        }
    }

    @Override
    public final void onErrorResponse(ErrorVolley error) {
        if (listener != null) {
            // The drawable argument is null because the cache error carries none.
            listener.onError(error, url, null);
        }
    }
}
