/*
 * Puts a loaded cover on a CoverView only while the view's tag still equals the result's cache
 * key, so a reused view never shows an image requested for an earlier key. Errors reset the view
 * to its default cover under the same key check.
 */
package com.torbedor.iReader.bookbrowser.util;

import com.torbedor.iReader.bookbrowser.ui.widget.CoverView;
import com.torbedor.iReader.bookbrowser.listener.StringCallback;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class CoverImageListener implements ImageListener {
	final CoverView mCoverView;
	final StringCallback mListener;

	CoverImageListener(CoverView coverView, StringCallback listener) {
		mCoverView = coverView;
		mListener = listener;
	}

	@Override
	public void onResponse(ImageContainer response, boolean isImmediate) {
		Object obj = mCoverView.getZyTag();
		if (obj != null && obj instanceof String) {
			String key = (String) obj;
			// The StringCallback is notified whenever the tag is a String, even when the key
			// differs or the bitmap is recycled; a non-String tag makes the whole call a no-op.
			if (!AppUtils.isRecycle(response.mBitmap) && response.mCacheKey.equals(key)) {

				mCoverView.setImageBitmap(response.mBitmap, true);
			}
			if (mListener != null) {
				mListener.onSuccess("");
			}
		}
	}

	@Override
	public void onErrorResponse(ErrorVolley error) {
		Object obj = mCoverView.getZyTag();
		if (obj != null && obj instanceof String) {
			String key = (String) obj;
			if (error != null && error.mCacheKey.equals(key)) {
				mCoverView.setCoverDefault();
			}
			if (mListener != null) {
				mListener.onFail("");
			}
		}
	}
}
