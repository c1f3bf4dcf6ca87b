/*
 * Forwards ImageListener results to a BitmapLoadCallback, always reporting the key given at
 * construction with fromlocal false. Errors pass the ErrorVolley as the exception and no default
 * image.
 */
package com.torbedor.iReader.bookbrowser.util;

import com.torbedor.iReader.bookbrowser.listener.BitmapLoadCallback;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class KeyedImageListener implements ImageListener {
	final BitmapLoadCallback callback;

	final String key;

	KeyedImageListener(BitmapLoadCallback callb, String key) {
		callback = callb;
		this.key = key;
	}

	@Override
	public void onResponse(ImageContainer response, boolean isImmediate) {
		if (callback != null) {
			callback.onSuccess(response.getBitmap(), key, false);
		}
	}

	@Override
	public void onErrorResponse(ErrorVolley error) {
		if (callback != null) {
			callback.onError(error, key, null);
		}
	}

}
