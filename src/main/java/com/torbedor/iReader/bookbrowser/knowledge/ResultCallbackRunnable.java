/*
 * Carries one deliverResult outcome onto the UI thread. When run, it reads the fetcher's mCallback
 * at that moment and passes the outcome on only if a presenter is set.
 */
package com.torbedor.iReader.bookbrowser.knowledge;

final class ResultCallbackRunnable implements Runnable {
	private KnowledgeFetcher knowledgeFetcher;
	private int resultCode;
	private Object resultObj;
	private boolean isUseCache;
	ResultCallbackRunnable(KnowledgeFetcher knowledgeFetcher, int resultCode, Object resultObj, boolean isUseCache) {
		this.knowledgeFetcher = knowledgeFetcher;
		this.resultCode = resultCode;
		this.resultObj = resultObj;
		this.isUseCache = isUseCache;
	}

	@Override
	public final void run() {
		if (knowledgeFetcher.mCallback != null) {
			knowledgeFetcher.mCallback.onResultCallback(resultCode, resultObj, isUseCache);
		}
	}

}
