package com.torbedor.iReader.bookbrowser.util;

import com.torbedor.iReader.bookbrowser.ui.widget.CoverView;
import com.torbedor.iReader.bookbrowser.listener.StringCallback;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class CoverImageListener implements ImageListener {
	final CoverView mUr;
	final StringCallback mListener;

	CoverImageListener(CoverView ur, StringCallback listener) {
		mUr = ur;
		mListener = listener;
	}

	@Override
	public void onResponse(ImageContainer response, boolean isImmediate) {
		Object obj = mUr.getZyTag();
		if (obj != null && obj instanceof String) {
			String key = (String) obj;
			if (!AppUtils.isRecycle(response.mBitmap) && response.mCacheKey.equals(key)) {

				mUr.setImageBitmap(response.mBitmap, true);
			}
			if (mListener != null) {
				mListener.onSuccess("");
			}
		}
	}

	@Override
	public void onErrorResponse(ErrorVolley error) {
		Object obj = mUr.getZyTag();
		if (obj != null && obj instanceof String) {
			String key = (String) obj;
			if (error != null && error.mCacheKey.equals(key)) {
				mUr.setCoverDefault();
			}
			if (mListener != null) {
				mListener.onFail("");
			}
		}
	}
}
