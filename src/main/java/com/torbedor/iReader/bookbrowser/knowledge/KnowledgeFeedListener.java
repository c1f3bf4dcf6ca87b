/*
 * Handles the live reply of the feed request sent by KnowledgeFetcher.fetchKnowledge. Event 5
 * parses the reply text into a feed bean, and events -1 and 0 deliver result 2. Other event codes
 * produce no delivery.
 */
package com.torbedor.iReader.bookbrowser.knowledge;

import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

final class KnowledgeFeedListener implements PluginRely.IPluginHttpListener {
	private KnowledgeFetcher knowledgeFetcher;
	private boolean isUseCache;
	KnowledgeFeedListener(KnowledgeFetcher knowledgeFetcher, boolean isUseCache) {
		this.knowledgeFetcher = knowledgeFetcher;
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
							JSONObject body = obj.optJSONObject("body");
							KnowledgeFeedBean feedBean = KnowledgeFetcher.parseFeed(knowledgeFetcher, body);
							// Unlike the other listeners, this one has no null check. A code 0
							// reply whose body lacks a non-empty feedInfo array still delivers
							// result 1, with a null object.
							knowledgeFetcher.deliverResult(1, feedBean, isUseCache);
							hit = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only non-String data, a non-zero code or a JSONException reach this failure
				// delivery.
				if (!hit) {
					knowledgeFetcher.deliverResult(2, null, isUseCache);
				}
			}
			break;
			case -1:
			case 0: {
				knowledgeFetcher.deliverResult(2, null, isUseCache);
			}
			break;
		}
	}

}
