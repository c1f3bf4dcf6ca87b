/*
 * Adapts ZyImageLoaderListener callbacks to a BitmapLoadCallback. On success it passes on the
 * bitmap, key and local flag unchanged, and on error the exception, message and default image; a
 * null callback turns both events into no-ops.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.bookbrowser.listener.BitmapLoadCallback;

import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

final class BitmapLoadListener implements ZyImageLoaderListener {

	final BitmapLoadCallback callback;

	BitmapLoadListener(BitmapLoadCallback callb) {
		callback = callb;
	}

	@Override
	public void onResponse(Bitmap bmp, String key, boolean fromlocal) {
		if (callback != null) {
			callback.onSuccess(bmp, key, fromlocal);
		}
	}

	@Override
	public void onError(Exception exception, String errorMsg, Drawable defaultImage) {
		if (callback != null) {
			callback.onError(exception, errorMsg, defaultImage);
		}
	}
}
