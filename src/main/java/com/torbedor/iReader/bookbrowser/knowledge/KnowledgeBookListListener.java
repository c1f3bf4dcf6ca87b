/*
 * Handles the live reply of the book-list request sent by KnowledgeFetcher.fetchKnowladgeBooks.
 * Event 5 carries the reply text, which is parsed the same way as the cached copy. Events -1 and 0
 * report failure at once. Each of these three events ends in one deliverResult call carrying the
 * isUseCache flag the request was made with.
 */
package com.torbedor.iReader.bookbrowser.knowledge;

import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

final class KnowledgeBookListListener implements PluginRely.IPluginHttpListener {
	private KnowledgeFetcher knowledgeFetcher;
	private boolean isUseCache;
	KnowledgeBookListListener(KnowledgeFetcher knowledgeFetcher, boolean isUseCache) {
		this.knowledgeFetcher = knowledgeFetcher;
		this.isUseCache = isUseCache;
	}

	@Override
	public <T> void onHttpEvent(int event, Object data, Object... params) {
		// Events other than 5, -1 and 0 fall through the switch, so no result is delivered for
		// them.
		switch (event) {
			case 5: {
				// This stays false unless a bean was delivered. The check below therefore sends
				// result 2 for non-String data, a non-zero code, a null bean or a JSONException.
				boolean hit = false;
				if (data != null && data instanceof String) {
					try {
						JSONObject obj = new JSONObject((String) data);
						int code = obj.optInt("code");
						if (code == 0) {
							JSONObject body = obj.optJSONObject("body");
							KnowledgeFeedBean bookList = KnowledgeFetcher.parseBookList(knowledgeFetcher, body);
							if (bookList != null) {
								knowledgeFetcher.deliverResult(1, bookList, isUseCache);
								hit = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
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
