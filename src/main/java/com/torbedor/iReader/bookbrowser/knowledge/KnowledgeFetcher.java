/*
 * Builds and sends the knowledge search requests and parses their JSON replies into
 * KnowledgeFeedBean objects for a KnowledgePresenter. Each POST fetch fills a parameter map, pairs
 * a live listener with a cache listener bound to this instance, and posts through PluginRely.
 * Those listeners call the static parse methods back with this instance, which render markup
 * through toSpanned or toHighlightedSpanned and the shared HighlightTagHandler, and then report
 * through deliverResult. deliverResult runs the presenter callback on the main thread, either
 * directly or through ResultCallbackRunnable.
 */
package com.torbedor.iReader.bookbrowser.knowledge;

import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean.Block;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean.Book;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean.Chapter;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.HighlightTagHandler;
import com.torbedor.iReader.bookbrowser.util.OnePointInfoHelper;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeFetcher {
	/**
	 * This handler is shared by every Html.fromHtml call made here. After the no-argument
	 * constructor it stays null until a span helper first needs it.
	 */
	private HighlightTagHandler mHighlightTagHandler;
	/**
	 * The field is package-private so that ResultCallbackRunnable can read it when it runs. While
	 * it is null, results are dropped.
	 */
	KnowledgePresenter mCallback;
	
	public KnowledgeFetcher(KnowledgePresenter callback){
		mCallback = callback;
		mHighlightTagHandler = new HighlightTagHandler();
	}

	/**
	 * Leaves mCallback and mHighlightTagHandler null. As a result deliverResult reports nothing,
	 * and the span helpers create the handler lazily.
	 */
	public KnowledgeFetcher() {}
	
	/**
	 * 加载知识点列表
	 */
	public void fetchKnowledge(String chap, String query, String bookId, String pageIndex, boolean isUseCache) {
		// chap, bookId and query are all required. If any of them is empty, the method returns
		// without a request, so the presenter receives no callback at all.
		if (TextUtils.isEmpty(chap) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(query)) {
			return;
		}
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("usr", Account.getInstance().getUserName());
		// Spaces in the query are turned into '+' in this first copy, which is in the map when
		// AppUtils.addSignParam runs.
		params.put("query", query.replace(" ", "+")); 
		params.put("bookId", bookId); 
		params.put("page", pageIndex); 
		AppUtils.addSignParam(params);

		String url = URL.URL_KNOWLEDGE_FEED;
		// chap, from and the second query value are put into the map only after
		// AppUtils.addSignParam has been called.
		params.put("chap", chap);

		// Without a presenter the from value falls back to 1.
		int from = mCallback != null ? mCallback.getFeedParamsFrom() : 1;
		params.put("from", String.valueOf(from));

		// This overwrites the '+' form with the raw query text for the request that is sent.
		params.put("query", query);

		// Both listeners receive the same isUseCache flag, which is echoed back to the presenter
		// with every delivery. postUrlString itself is given the inverse flag.
		KnowledgeFeedListener actionListener = new KnowledgeFeedListener(this, isUseCache);
		KnowledgeFeedCacheListener cacheListener = new KnowledgeFeedCacheListener(this, isUseCache);
		
		try {
			PluginRely.postUrlString(!isUseCache, url, actionListener, cacheListener,
					AppUtils.getUrledParamStr(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载包含知识点的书
	 */
	public void fetchKnowladgeBooks(String bookId, String query, String type, String pageIndex, String pageSize, boolean isUseCache) {
		// This fetch needs type in place of chap. pageIndex and pageSize are not checked.
		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(query)) {
			return;
		}
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("usr", Account.getInstance().getUserName());
		params.put("bookId", bookId); 
		params.put("query", query.replace(" ", "+"));
		params.put("type", type);
		params.put("page", pageIndex); 
		AppUtils.addSignParam(params);

		String url = URL.URL_KNOWLEDGE_FEED;
		// pageSize and the raw query are added after signing, as in fetchKnowledge.
		params.put("pageSize", pageSize);
		params.put("query", query);

		KnowledgeBookListListener actionListener = new KnowledgeBookListListener(this, isUseCache);
		KnowledgeBookListCacheListener cacheListener = new KnowledgeBookListCacheListener(this, isUseCache);
		
		try {
			PluginRely.postUrlString(!isUseCache, url, actionListener, cacheListener,
					AppUtils.getUrledParamStr(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取主题所在章节列表
	 */
	public void fetchKnowledgeChapters(String bookId, String query, String type, String page, String pageSize, boolean isUseCache) {
		// Only bookId and query are required here. type, page and pageSize pass through unchecked.
		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(query)) {
			return;
		}
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("usr", Account.getInstance().getUserName());
		params.put("bookId", bookId);
		params.put("query", query.replace(" ", "+"));
		params.put("page", page); 
		AppUtils.addSignParam(params);

		String url = URL.URL_KNOWLEDGE_FEED;
		params.put("pageSize", pageSize);
		// type is put after AppUtils.addSignParam has run, unlike in fetchKnowladgeBooks, where it
		// is added before.
		params.put("type", type);
		params.put("query", query);

		KnowledgeChapterListListener actionListener = new KnowledgeChapterListListener(this, isUseCache);
		KnowledgeChapterListCacheListener cacheListener = new KnowledgeChapterListCacheListener(this, isUseCache);
		
		try {
			PluginRely.postUrlString(!isUseCache, url, actionListener, cacheListener,
					AppUtils.getUrledParamStr(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取“一点”知识库数据
	 */
	public void fetchOnePointData(String query, boolean isUseCache, int pageIndex, int pageSize, KnowledgeFeedBean cacheFeedBean) {
		// An empty query returns without a request or a callback.
		if (TextUtils.isEmpty(query)) {
			return;
		}
		// cacheFeedBean is the earlier feed bean. The listener places its blocks first, or falls
		// back to it when the request yields nothing.
		KnowledgeOnePointListener actionListener = new KnowledgeOnePointListener(this, query, cacheFeedBean, isUseCache);
		// Unlike the POST fetches, isUseCache is passed unchanged here, the URL helper receives
		// its inverse, and no cache listener is given.
		PluginRely.getUrlString(isUseCache, OnePointInfoHelper.getUrl(!isUseCache, query, pageIndex, pageSize), actionListener, null);
	}
	
	/** 在主线程回调结果，resultCode：1 成功，2 失败 */
	final void deliverResult(int resultCode, Object resultObj, boolean isUseCache) {
		// Comparing the current thread with the main looper's thread decides whether the presenter
		// can be called synchronously or must be posted.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (mCallback != null) {
				mCallback.onResultCallback(resultCode, resultObj, isUseCache);
			}
		} else {
			// mCallback is tested here and again inside ResultCallbackRunnable.run, because the
			// field is read a second time when the posted task executes.
			if (mCallback != null) {
				PluginRely.runOnUiThread(new ResultCallbackRunnable(this, resultCode, resultObj, isUseCache));
			}
		}
	}
	
	/**
	 * Returns null when body is null or feedInfo is missing or empty. Otherwise it builds one
	 * Block per JSON object in feedInfo and skips entries that are not objects. For example, three
	 * entries whose second is not an object give two blocks. totalCount and showYiDian are read
	 * from body itself.
	 */
	static KnowledgeFeedBean parseFeed(KnowledgeFetcher knowledgeFetcher, JSONObject body) {
		JSONArray topicsArray = body != null ? body.optJSONArray("feedInfo") : null;
		KnowledgeFeedBean bean = null;
		if (topicsArray != null && topicsArray.length() > 0) {
			bean = new KnowledgeFeedBean();
			bean.totalCount = body.optInt("totalCount");
			bean.showYiDian = body.optInt("showYiDian");
			bean.block = new ArrayList<Block>();
			int length = topicsArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject topicObj = topicsArray.optJSONObject(i);
				if (topicObj != null) {
					Block topicItem = new Block();
					topicItem.type = topicObj.optInt("type");
					topicItem.txt = topicObj.optString("txt");
					topicItem.cnt = topicObj.optString("cnt");
					topicItem.count = topicObj.optInt("count");
					topicItem.title = topicObj.optString("title");
					topicItem.url = topicObj.optString("url");
					topicItem.abs = topicObj.optString("abs");
					topicItem.pic = topicObj.optString("pic");
					topicItem.from = topicObj.optString("from");
					
					JSONArray booksArray = topicObj.optJSONArray("bookInfo");
					// bookInfo is assigned only when the array has entries, and the same holds for
					// chapters below.
					if (booksArray != null && booksArray.length() > 0) {
						topicItem.bookInfo = new ArrayList<Book>();
						int blength = booksArray.length();
						for (int j = 0; j < blength; j++) {
							JSONObject bookObj = booksArray.optJSONObject(j);
							if (bookObj != null) {
								Book bookItem = new Book();
								bookItem.id = bookObj.optString("id");
								bookItem.desc = bookObj.optString("desc");
								bookItem.name = bookObj.optString("name");
								bookItem.tag = bookObj.optString("tag");
								bookItem.pic = bookObj.optString("pic");
								bookItem.url = bookObj.optString("url");
								bookItem.dig = bookObj.optString("dig");
								// digSpan goes through toSpanned, so it is null whenever dig is
								// empty.
								bookItem.digSpan = knowledgeFetcher.toSpanned(bookItem.dig);
								bookItem.chapName = bookObj.optString("chapName");
								topicItem.bookInfo.add(bookItem);
							}
						}
					}
					
					JSONArray chaptersArray = topicObj.optJSONArray("chapInfo");
					if (chaptersArray != null && chaptersArray.length() > 0) {
						topicItem.chapters = new ArrayList<Chapter>();
						int clength = chaptersArray.length();
						for (int k = 0; k < clength; k++) {
							JSONObject chapterObj = chaptersArray.optJSONObject(k);
							if (chapterObj != null) {
								Chapter chapterItem = new Chapter();
								chapterItem.chap = chapterObj.optInt("chap");
								// The chapter title is read from the chapName key rather than a
								// title key.
								chapterItem.title = chapterObj.optString("chapName");
								chapterItem.cnt = chapterObj.optString("cnt");
								chapterItem.cntSpan = knowledgeFetcher.toSpanned(chapterItem.cnt);
								topicItem.chapters.add(chapterItem);
							}
						}
					}
					bean.block.add(topicItem);
				}
			}
		}
		return bean;
	}

	/**
	 * Returns null for null or empty content. Otherwise it prefixes the fixed <knw/> tag and
	 * parses the result as HTML, handing unknown tags to mHighlightTagHandler.
	 */
	final Spanned toSpanned(String content) {
		Spanned spString = null;
		if (!TextUtils.isEmpty(content)) {
			if (mHighlightTagHandler == null) {
				mHighlightTagHandler = new HighlightTagHandler();
			}
			String tag = "<knw/>";
			spString = Html.fromHtml(tag + content, null, mHighlightTagHandler);
		}
		return spString;
	}
	
	final Spanned toHighlightedSpanned(String content, String keyword) {
		Spanned spString = null;
		if (!TextUtils.isEmpty(content)) {
			if (!TextUtils.isEmpty(keyword)) {
				// String.replace wraps every literal, case-sensitive occurrence. For example, "cat
				// and cat" with keyword "cat" becomes "<hl>cat</hl> and <hl>cat</hl>" before
				// parsing, while "Cat" would be left untouched.
				content = content.replace(keyword, "<hl>" + keyword + "</hl>");
			}
			if (mHighlightTagHandler == null) {
				mHighlightTagHandler = new HighlightTagHandler();
			}
			String tag = "<knw/>";
			spString = Html.fromHtml(tag + content, null, mHighlightTagHandler);
		}
		return spString;
	}
	
	/** 解析包含知识点的书列表内容 */
	static KnowledgeFeedBean parseBookList(KnowledgeFetcher knowledgeFetcher, JSONObject body) {
		// Any non-null body yields a bean, even one without bookInfo, in which case block stays
		// unassigned. The book-list listeners therefore report success whenever body exists.
		KnowledgeFeedBean bean = null;
		if (body != null) {
			bean = new KnowledgeFeedBean();
			bean.title = body.optString("title");
			bean.count = body.optInt("count");
			// The body-level type is copied onto every Block built below. Each Block wraps a
			// single Book in singleBook.
			int type = body.optInt("type");
			JSONObject pageInfo = body.optJSONObject("pageInfo");
			if (pageInfo != null) {
				bean.currentPage = pageInfo.optInt("curPage");
				bean.pageSize = pageInfo.optInt("size");
				bean.totalCount = pageInfo.optInt("totalCount");
			}
			JSONArray booksArray = body.optJSONArray("bookInfo");
			if (booksArray != null && booksArray.length() > 0) {
				bean.block = new ArrayList<Block>();
				int length = booksArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject bookObj = booksArray.optJSONObject(i);
					Block topicItem = new Block();
					topicItem.type = type;
					topicItem.singleBook = new Book();
					topicItem.singleBook.url = bookObj.optString("url");
					topicItem.singleBook.pic = bookObj.optString("pic");
					topicItem.singleBook.id = bookObj.optString("id");
					topicItem.singleBook.desc = bookObj.optString("desc");
					topicItem.singleBook.tag = bookObj.optString("tag");
					topicItem.singleBook.name = bookObj.optString("name");
					topicItem.singleBook.author = bookObj.optString("author");
					topicItem.singleBook.dig = bookObj.optString("dig");
					topicItem.singleBook.chapName = bookObj.optString("chapName");
					topicItem.singleBook.digSpan = knowledgeFetcher.toSpanned(topicItem.singleBook.dig);
					topicItem.singleBook.encStr = bookObj.optString("encStr");
					bean.block.add(topicItem);
				}
			}
		}
		return bean;
	}
	
	/** 解析主题章节列表内容 */
	static KnowledgeFeedBean parseChapterList(KnowledgeFetcher knowledgeFetcher, JSONObject body) {
		// As in parseBookList, a non-null body always yields a bean. Only object entries of
		// chapInfo become blocks.
		KnowledgeFeedBean bean = null;
		if (body != null) {
			bean = new KnowledgeFeedBean();
			bean.title = body.optString("title");
			JSONObject pageInfo = body.optJSONObject("pageInfo");
			if (pageInfo != null) {
				bean.currentPage = pageInfo.optInt("curPage");
				bean.totalCount = pageInfo.optInt("totalCount");
				bean.pageSize = pageInfo.optInt("size");
			}
			JSONArray chaptersArray = body.optJSONArray("chapInfo");
			if (chaptersArray != null && chaptersArray.length() > 0) {
				bean.block = new ArrayList<Block>();
				int length = chaptersArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject chapterObj = chaptersArray.optJSONObject(i);
					if (chapterObj != null) {
						Block topicItem = new Block();
						// Every chapter block gets the fixed type 16. The chapter data is stored
						// on the Block itself rather than in a chapters list.
						topicItem.type = 16;
						topicItem.chap = chapterObj.optInt("chap");
						topicItem.chapName = chapterObj.optString("chapName");
						topicItem.cnt = chapterObj.optString("cnt");
						topicItem.cntSpan = knowledgeFetcher.toSpanned(topicItem.cnt);
						bean.block.add(topicItem);
					}
				}
			}
		}
		return bean;
	}

	/** 解析“一点”知识库 */
	static KnowledgeFeedBean parseOnePointFeed(KnowledgeFetcher knowledgeFetcher, String word, JSONArray body) {
		// Returns null for a null or empty array, which the one-point listener treats as no new
		// results. Otherwise showYiDian is forced to 1.
		KnowledgeFeedBean bean = null;
		if (body != null && body.length() > 0) {
			bean = new KnowledgeFeedBean();
			bean.showYiDian = 1;
			bean.block = new ArrayList<Block>();
			int length = body.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = body.optJSONObject(i);
				if (obj != null) {
					Block item = new Block();
					String ctype = obj.optString("ctype");
					// A ctype of "video" maps to type 18, and any other value, including a missing
					// one, maps to type 5.
					if (TextUtils.equals(ctype, "video")) {
						item.type = 18;
					} else {
						item.type = 5;
					}
					item.isOutSideData = true;
					item.title = obj.optString("title");
					// title and summary are highlighted with the search word, while image and url
					// are kept as plain strings.
					item.titleSpan = knowledgeFetcher.toHighlightedSpanned(item.title, word);
					item.abs = obj.optString("summary");
					item.absSpan = knowledgeFetcher.toHighlightedSpanned(item.abs, word);
					item.pic = obj.optString("image");
					item.url = obj.optString("url");
					bean.block.add(item);
				}
			}
		}
		return bean;
	}
}
