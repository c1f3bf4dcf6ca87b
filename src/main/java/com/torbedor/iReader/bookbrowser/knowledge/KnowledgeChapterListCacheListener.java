/*
 * Turns a cached chapter-list reply into a result for the owning KnowledgeFetcher. Only a JSON
 * reply with code 0 for which KnowledgeFetcher.parseChapterList returns a bean is delivered as
 * result 1, with true returned.
 */
package com.torbedor.iReader.bookbrowser.knowledge;

import android.text.TextUtils;

import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

final class KnowledgeChapterListCacheListener implements PluginRely.IPluginHttpCacheListener {
	private KnowledgeFetcher knowledgeFetcher;
	private boolean isUseCache;
	
	KnowledgeChapterListCacheListener(KnowledgeFetcher knowledgeFetcher, boolean isUseCache) {
		this.knowledgeFetcher = knowledgeFetcher;
		this.isUseCache = isUseCache;
	}

	@Override
	public <T> boolean isCacheAvailable(String result, Object... objs) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int code = obj.optInt("code");
				if (code == 0) {
					JSONObject body = obj.optJSONObject("body");
					KnowledgeFeedBean data = KnowledgeFetcher.parseChapterList(knowledgeFetcher, body);
					if (data != null) {
						knowledgeFetcher.deliverResult(1, data, isUseCache);
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This covers empty text, a non-zero code, a null bean and parse errors. Failure is
		// delivered as result 2 even though the cache lookup itself only reports false.
		knowledgeFetcher.deliverResult(2, null, isUseCache);
		return false;
	}
}
