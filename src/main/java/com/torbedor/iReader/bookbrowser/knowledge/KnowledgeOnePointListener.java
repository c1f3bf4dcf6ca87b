/*
 * Handles the reply of the one-point GET sent by KnowledgeFetcher.fetchOnePointData and combines
 * it with the feed bean the caller already had. On a code 0 reply the newly parsed blocks are
 * placed after that bean's blocks. When nothing new is parsed, or the request fails, the earlier
 * bean is re-delivered as result 1 with showYiDian set to 0. Result 2 is sent only when there is
 * no earlier bean.
 */
package com.torbedor.iReader.bookbrowser.knowledge;

import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class KnowledgeOnePointListener implements PluginRely.IPluginHttpListener {
	private KnowledgeFetcher knowledgeFetcher;
	private String keyword;
	/**
	 * This is the caller's own bean. Its showYiDian field is changed in place on fallback paths.
	 */
	private KnowledgeFeedBean knowledgeFeedBean;
	private boolean isUseCache;
	KnowledgeOnePointListener(KnowledgeFetcher knowledgeFetcher, String keyword, KnowledgeFeedBean knowledgeFeedBean, boolean isUseCache) {
		this.knowledgeFetcher = knowledgeFetcher;
		this.keyword = keyword;
		this.knowledgeFeedBean = knowledgeFeedBean;
		this.isUseCache = isUseCache;
	}

	@Override
	public <T> void onHttpEvent(int event, Object data, Object... params) {
		switch (event) {
			case 5: {
				boolean hit = false;
				if (data != null && data instanceof String) {
					try {
						JSONObject obj = new JSONObject((String) data);
						int code = obj.optInt("code");
						if (code == 0) {
							JSONArray result = obj.optJSONArray("result");
							KnowledgeFeedBean feedBean = KnowledgeFetcher.parseOnePointFeed(knowledgeFetcher, keyword, result);
							if (feedBean != null) {
								if (knowledgeFeedBean != null) {
									if (knowledgeFeedBean.block != null && feedBean.block != null) {
										// The earlier blocks are inserted at index 0. For example,
										// 3 earlier blocks plus 4 new ones give 7, with the
										// earlier three first. The merged bean keeps the new
										// bean's showYiDian of 1 and none of the earlier bean's
										// other fields.
										feedBean.block.addAll(0, knowledgeFeedBean.block);
									}
								}
							}
							if (feedBean == null && knowledgeFeedBean != null) {
								knowledgeFeedBean.showYiDian = 0;
							}
							// When the reply has code 0 but there is neither a new nor an earlier
							// bean, this still sends result 1, with a null object.
							knowledgeFetcher.deliverResult(1, feedBean == null ? knowledgeFeedBean : feedBean, isUseCache);
							hit = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A non-String payload, a non-zero code or a JSONException still counts as success
				// when an earlier bean can be shown.
				if (!hit) {
					if (knowledgeFeedBean != null) {
						knowledgeFeedBean.showYiDian = 0;
						knowledgeFetcher.deliverResult(1, knowledgeFeedBean, isUseCache);
					} else {
						knowledgeFetcher.deliverResult(2, null, isUseCache);
					}
				}
			}
			break;
			case -1:
			case 0: {
				// Network failure events follow the same fallback, preferring the earlier bean
				// over result 2.
				if (knowledgeFeedBean != null) {
					knowledgeFeedBean.showYiDian = 0;
					knowledgeFetcher.deliverResult(1, knowledgeFeedBean, isUseCache);
				} else {
					knowledgeFetcher.deliverResult(2, null, isUseCache);
				}
			}
			break;
		}
	}

}
