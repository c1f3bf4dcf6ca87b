/*
 * Fetches knowledge data for a book from the server (the main feed, related books and related
 * chapters) plus an outside news feed, and turns the JSON replies into KnowledgeFeedBean objects.
 * Each public fetch method checks its inputs and builds its request; the three server fetches sign
 * a parameter map and post it with a response listener and a cache listener. Both listeners parse
 * the reply's "body" with the matching parse method and pass the outcome to notifyResult.
 * notifyResult hands it to the presenter on the main thread: result code 1 with parsed data, or
 * code 2 with null when the request or parsing fails. HTML fragments in the replies become Spanned
 * text through one shared SpanTagHandler.
 */
package com.torbedor.iReader.bookbrowser.fetcher;

import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.OnePointInfoHelper;
import com.torbedor.iReader.bookbrowser.util.SpanTagHandler;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科数据获取类
 */
public class KnowledgeFetcher
{
    /**
     * Receives every result through onResultCallback and supplies the "from" request value. It may
     * be null; results are then dropped, and fetchKnowledge sends a fallback "from". The field is
     * non-final and package-visible, so notifyResult checks it again inside the posted Runnable.
     */
    KnowledgePresenter presenter;
    /**
     * One handler instance serves every toSpanned and toHighlightedSpanned call. It is created in
     * the constructor and rebuilt on demand if it is found null.
     */
    private SpanTagHandler tagHandler;

    /**
     * A null presenter is accepted; the fetch methods still run, but notifyResult then delivers
     * nothing.
     */
    public KnowledgeFetcher(final KnowledgePresenter presenter)
    {
        this.presenter = presenter;
        tagHandler = new SpanTagHandler();
    }

    /**
     * 在线图书中点数据
     *
     * @param cids        章节参数
     * @param query       匹配度高的知识点名称
     * @param bookId      在线图书id
     * @param maxPointNum 页码
     * @param isSync      回调时透传给 presenter
     */
    public void fetchKnowledge(String cids, String query, String bookId, String maxPointNum, boolean isSync)
    {
        // All three inputs must be non-empty. Otherwise the method returns without a request and
        // without any presenter callback, so the caller hears nothing. maxPointNum is not checked
        // and is sent as given.
        if (TextUtils.isEmpty(cids) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(query))
        {
            return;
        }
        // The four entries put before AppUtils.addSignParam are the ones present in the map when
        // that call runs; ArrayMap replaces a value on a repeated key, so "query" stays one entry.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("usr", Account.getInstance().getUserName());
        // Spaces become plus signs for signing, e.g. "black hole" is signed as "black+hole".
        params.put("query", query.replace(" ", "+"));
        params.put("bookId", bookId);
        params.put("page", maxPointNum);
        AppUtils.addSignParam(params);

        // chap and from are put only after addSignParam has run, so that call does not see them.
        params.put("chap", cids);
        // With no presenter the value is "1"; otherwise the presenter's getFeedParamsFrom value is
        // sent as text.
        params.put("from", presenter == null ? "1" : String.valueOf(presenter.getFeedParamsFrom()));
        // 签名使用替换空格后的 query，签名后再放回原始 query
        params.put("query", query);

        // Only msgType 5 carries a reply to parse; -1 and 0 lead to code 2, and any other msgType
        // is ignored without a callback.
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects)
            {
                switch (msgType)
                {
                    case 5:
                        //解析百科内容
                        if (data != null && data instanceof String)
                        {
                            try
                            {
                                JSONObject json = new JSONObject((String) data);
                                // A reply is accepted only when its top-level "code" is 0;
                                // org.json's optInt also gives 0 for a missing key, so a reply
                                // without "code" passes too. Only the "body" object is parsed.
                                if (json != null && json.optInt("code") == 0)
                                {
                                    KnowledgeFeedBean knowledgeFeedBean = parseFeedInfo(json.optJSONObject("body"));
                                    notifyResult(1, knowledgeFeedBean, isSync);
                                    return;
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    // Reached directly for -1 and 0, and by falling through from case 5 when data
                    // is not a String, the code is not 0, or the JSON does not parse; each of
                    // these ends with code 2 and null.
                    case -1:
                    case 0:
                        notifyResult(2, null, isSync);
                        break;
                    default:
                        break;
                }
            }
        };
        // Returns true only after a cached reply with code 0 has parsed into a non-null bean and
        // been delivered with code 1. An empty, unparsable or non-zero-code cache entry is
        // reported to the presenter with code 2 before false is returned.
        PluginRely.IPluginHttpCacheListener cacheListener = new PluginRely.IPluginHttpCacheListener()
        {
            @Override
            public <T> boolean isCacheAvailable(String cacheData, Object... objects)
            {
                if (!TextUtils.isEmpty(cacheData))
                {
                    try
                    {
                        JSONObject json = new JSONObject(cacheData);
                        if (json != null && json.optInt("code") == 0)
                        {
                            KnowledgeFeedBean knowledgeFeedBean = parseFeedInfo(json.optJSONObject("body"));
                            if (knowledgeFeedBean != null)
                            {
                                notifyResult(1, knowledgeFeedBean, isSync);
                                return true;
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                notifyResult(2, null, isSync);
                return false;
            }
        };
        try
        {
            // getUrledParamStr turns the map into an encoded parameter string. If it throws
            // UnsupportedEncodingException, that is only logged: no request is posted and the
            // presenter gets no callback. The first argument is the inverse of isSync.
            PluginRely.postUrlString(!isSync, URL.URL_KNOWLEDGE_FEED,
                    pluginHttpListener, cacheListener, AppUtils.getUrledParamStr(params));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 解析在线图中点数据
     *
     * @params json
     * @return KnowledgeFeedBean
     */
    private KnowledgeFeedBean parseFeedInfo(JSONObject json)
    {
        KnowledgeFeedBean knowledgeFeedBean = null;
        JSONArray feedArr = null;
        // A null body skips the lookup, so feedArr stays null and the method returns null.
        if (json != null)
        {
            feedArr = json.optJSONArray("feedInfo");
        }
        // No bean is built when feedInfo is missing or empty; the result is then null.
        if (feedArr != null && feedArr.length() > 0)
        {
            knowledgeFeedBean = new KnowledgeFeedBean();
            // totalCount and showYiDian are read from the body itself, not from the feed items.
            knowledgeFeedBean.totalCount = json.optInt("totalCount");
            knowledgeFeedBean.showYiDian = json.optInt("showYiDian");
            knowledgeFeedBean.block = new ArrayList<>();
            int feedLen = feedArr.length();
            for (int i = 0; i < feedLen; i++)
            {
                // Entries in feedInfo that are not JSON objects are skipped, so block can hold
                // fewer items than feedInfo has. The order of the rest is kept.
                JSONObject feedJson = feedArr.optJSONObject(i);
                if (feedJson != null)
                {
                    KnowledgeFeedBean.Block block = new KnowledgeFeedBean.Block();
                    block.type = feedJson.optInt("type");
                    block.txt = feedJson.optString("txt");
                    block.cnt = feedJson.optString("cnt");
                    block.count = feedJson.optInt("count");
                    block.title = feedJson.optString("title");
                    block.url = feedJson.optString("url");
                    block.abs = feedJson.optString("abs");
                    block.pic = feedJson.optString("pic");
                    block.from = feedJson.optString("from");

                    // The book list is created only when bookInfo has at least one entry;
                    // otherwise block.bookInfo is left as Block initialises it.
                    JSONArray arrayBook = feedJson.optJSONArray("bookInfo");
                    if (arrayBook != null && arrayBook.length() > 0)
                    {
                        block.bookInfo = new ArrayList<>();
                        int bookLen = arrayBook.length();
                        for (int j = 0; j < bookLen; j++)
                        {
                            JSONObject bookItem = arrayBook.optJSONObject(j);
                            if (bookItem != null)
                            {
                                KnowledgeFeedBean.Book bookInfo = new KnowledgeFeedBean.Book();
                                bookInfo.id = bookItem.optString("id");
                                bookInfo.desc = bookItem.optString("desc");
                                bookInfo.name = bookItem.optString("name");
                                bookInfo.tag = bookItem.optString("tag");
                                bookInfo.pic = bookItem.optString("pic");
                                bookInfo.url = bookItem.optString("url");
                                bookInfo.dig = bookItem.optString("dig");
                                // dig holds HTML. It is turned into a Spanned once, here, so
                                // digSpan is ready for display; an empty dig gives a null digSpan.
                                bookInfo.digSpan = toSpanned(bookInfo.dig);
                                bookInfo.chapName = bookItem.optString("chapName");
                                block.bookInfo.add(bookInfo);
                            }
                        }
                    }
                    // Like the book list, block.chapters is created only for a non-empty chapInfo
                    // array.
                    JSONArray arrayChap = feedJson.optJSONArray("chapInfo");
                    if (arrayChap != null && arrayChap.length() > 0)
                    {
                        block.chapters = new ArrayList<>();
                        int chapLen = arrayChap.length();
                        for (int k = 0; k < chapLen; k++)
                        {
                            JSONObject chapItem = arrayChap.optJSONObject(k);
                            if (chapItem != null)
                            {
                                KnowledgeFeedBean.Chapter chapter = new KnowledgeFeedBean.Chapter();
                                chapter.chap = chapItem.optInt("chap");
                                // The server's "chapName" is stored in Chapter.title.
                                chapter.title = chapItem.optString("chapName");
                                chapter.cnt = chapItem.optString("cnt");
                                chapter.cntSpan = toSpanned(chapter.cnt);
                                block.chapters.add(chapter);
                            }
                        }
                    }
                    // The block is added even when neither bookInfo nor chapInfo was present.
                    knowledgeFeedBean.block.add(block);
                }

            }
        }
        return knowledgeFeedBean;
    }

    /**
     * 拉取相关书籍数据
     *
     * @param bookId     bookId
     * @param query      搜索词
     * @param type       类型
     * @param page       页码
     * @param pageSize   一页数量
     * @param isNeedSync 回调时透传给 presenter
     */
    public void fetchKnowladgeBooks(String bookId, String query, String type, String page, String pageSize, boolean isNeedSync)
    {
        // type must be non-empty here, unlike in fetchKnowledgeChapters; page and pageSize are not
        // checked.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(query))
        {
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bookId", bookId);
        params.put("query", query.replace(" ", "+"));
        params.put("type", type);
        params.put("page", page);
        // usr, bookId, the plus-joined query, type and page are in the map at signing time;
        // pageSize and the original query are put afterwards.
        AppUtils.addSignParam(params);

        params.put("pageSize", pageSize);
        // 签名使用替换空格后的 query，签名后再放回原始 query
        params.put("query", query);
        // Same switch as in fetchKnowledge, except that a null parse result also falls through to
        // the code 2 case.
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects)
            {
                switch (msgType)
                {
                    case 5:
                        if (data != null && data instanceof String)
                        {
                            try
                            {
                                JSONObject json = new JSONObject((String) data);
                                if (json != null && json.optInt("code") == 0)
                                {
                                    KnowledgeFeedBean knowledgeFeedBean = parseBooks(json.optJSONObject("body"));
                                    if (knowledgeFeedBean != null)
                                    {
                                        notifyResult(1, knowledgeFeedBean, isNeedSync);
                                        return;
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    case -1:
                    case 0:
                        notifyResult(2, null, isNeedSync);
                        break;
                    default:
                        break;
                }
            }
        };
        // Same cache rule as in fetchKnowledge, using parseBooks: true only after a non-null bean
        // has been delivered with code 1, otherwise code 2 and false.
        PluginRely.IPluginHttpCacheListener cacheListener = new PluginRely.IPluginHttpCacheListener()
        {
            @Override
            public <T> boolean isCacheAvailable(String cacheData, Object... objects)
            {
                if (!TextUtils.isEmpty(cacheData))
                {
                    try
                    {
                        JSONObject json = new JSONObject(cacheData);
                        if (json != null && json.optInt("code") == 0)
                        {
                            KnowledgeFeedBean knowledgeFeedBean = parseBooks(json.optJSONObject("body"));
                            if (knowledgeFeedBean != null)
                            {
                                notifyResult(1, knowledgeFeedBean, isNeedSync);
                                return true;
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                notifyResult(2, null, isNeedSync);
                return false;
            }
        };
        try
        {
            // Posts to the same URL as fetchKnowledge; the type parameter and pageSize set this
            // request apart. An encoding exception is only logged and no callback follows.
            PluginRely.postUrlString(!isNeedSync, URL.URL_KNOWLEDGE_FEED, pluginHttpListener, cacheListener, AppUtils.getUrledParamStr(params));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 解析相关书籍数据
     *
     * @params json
     * @return KnowledgeFeedBean
     */
    final KnowledgeFeedBean parseBooks(JSONObject json)
    {
        KnowledgeFeedBean knowledgeFeedBean = null;
        // Any non-null body yields a bean, even with no books, so the listeners can deliver code 1
        // with block left unset.
        if (json != null)
        {
            knowledgeFeedBean = new KnowledgeFeedBean();
            knowledgeFeedBean.title = json.optString("title");
            knowledgeFeedBean.count = json.optInt("count");
            // type is read once from the body and copied into every book block.
            int type = json.optInt("type");
            // curPage maps to currentPage and size to pageSize. When pageInfo is missing these
            // fields, and totalCount, keep their defaults.
            JSONObject pageInfo = json.optJSONObject("pageInfo");
            if (pageInfo != null)
            {
                knowledgeFeedBean.currentPage = pageInfo.optInt("curPage");
                knowledgeFeedBean.pageSize = pageInfo.optInt("size");
                knowledgeFeedBean.totalCount = pageInfo.optInt("totalCount");
            }
            JSONArray bookInfo = json.optJSONArray("bookInfo");
            if (bookInfo != null && bookInfo.length() > 0)
            {
                knowledgeFeedBean.block = new ArrayList<>();
                int bookLen = bookInfo.length();
                for (int i = 0; i < bookLen; i++)
                {
                    JSONObject bookJson = bookInfo.optJSONObject(i);
                    // Each book becomes its own Block holding one singleBook, unlike
                    // parseFeedInfo, where one block can carry a bookInfo list. author and encStr
                    // are read only on this path.
                    KnowledgeFeedBean.Block block = new KnowledgeFeedBean.Block();
                    block.type = type;
                    block.singleBook = new KnowledgeFeedBean.Book();
                    block.singleBook.url = bookJson.optString("url");
                    block.singleBook.pic = bookJson.optString("pic");
                    block.singleBook.id = bookJson.optString("id");
                    block.singleBook.desc = bookJson.optString("desc");
                    block.singleBook.tag = bookJson.optString("tag");
                    block.singleBook.name = bookJson.optString("name");
                    block.singleBook.author = bookJson.optString("author");
                    block.singleBook.dig = bookJson.optString("dig");
                    block.singleBook.chapName = bookJson.optString("chapName");
                    block.singleBook.digSpan = toSpanned(block.singleBook.dig);
                    block.singleBook.encStr = bookJson.optString("encStr");
                    knowledgeFeedBean.block.add(block);
                }
            }
        }
        return knowledgeFeedBean;
    }

    /**
     * 拉取相关章节数据
     *
     * @param bookId      bookId
     * @param query       搜索词
     * @param type        类型
     * @param currentPage 页码 不是第几章
     * @param pageSize    一页几章
     * @param isSync      回调时透传给 presenter
     */
    public void fetchKnowledgeChapters(String bookId, String query, String type, String currentPage, String pageSize, boolean isSync)
    {
        // Only bookId and query are required; type, currentPage and pageSize may be empty and are
        // sent as given.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(query))
        {
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bookId", bookId);
        params.put("query", query.replace(" ", "+"));
        params.put("page", currentPage);
        // The map holds usr, bookId, the plus-joined query and page when signing runs; pageSize
        // and type come after it.
        AppUtils.addSignParam(params);

        params.put("pageSize", pageSize);
        params.put("type", type);
        // 签名使用替换空格后的 query，签名后再放回原始 query
        params.put("query", query);
        // Same switch as in fetchKnowledgeBooks, parsing with parseChapters; a null result, a
        // non-zero code or a parse error falls through to code 2.
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects)
            {
                switch (msgType)
                {
                    case 5:
                        if (data != null && data instanceof String)
                        {
                            try
                            {
                                JSONObject json = new JSONObject((String) data);
                                if (json != null && json.optInt("code") == 0)
                                {
                                    KnowledgeFeedBean knowledgeFeedBean = parseChapters(json.optJSONObject("body"));
                                    if (knowledgeFeedBean != null)
                                    {
                                        notifyResult(1, knowledgeFeedBean, isSync);
                                        return;
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    case -1:
                    case 0:
                        notifyResult(2, null, isSync);
                        break;
                    default:
                        break;
                }
            }
        };
        // Same cache rule as the other server fetches, using parseChapters.
        PluginRely.IPluginHttpCacheListener cacheListener = new PluginRely.IPluginHttpCacheListener()
        {
            @Override
            public <T> boolean isCacheAvailable(String cacheData, Object... objects)
            {
                if (!TextUtils.isEmpty(cacheData))
                {
                    try
                    {
                        JSONObject json = new JSONObject(cacheData);
                        if (json != null && json.optInt("code") == 0)
                        {
                            KnowledgeFeedBean knowledgeFeedBean = parseChapters(json.optJSONObject("body"));
                            if (knowledgeFeedBean != null)
                            {
                                notifyResult(1, knowledgeFeedBean, isSync);
                                return true;
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                notifyResult(2, null, isSync);
                return false;
            }
        };
        try
        {
            // Shares URL_KNOWLEDGE_FEED with the other two server fetches; an encoding exception
            // is only logged and no callback follows.
            PluginRely.postUrlString(!isSync, URL.URL_KNOWLEDGE_FEED, pluginHttpListener, cacheListener, AppUtils.getUrledParamStr(params));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 解析相关章节数据
     *
     * @params json
     * @return KnowledgeFeedBean
     */
    final KnowledgeFeedBean parseChapters(JSONObject json)
    {
        KnowledgeFeedBean knowledgeFeedBean = null;
        // As in parseBooks, any non-null body yields a bean, even when chapInfo is missing or
        // empty.
        if (json != null)
        {
            knowledgeFeedBean = new KnowledgeFeedBean();
            knowledgeFeedBean.title = json.optString("title");
            JSONObject pageInfo = json.optJSONObject("pageInfo");
            if (pageInfo != null)
            {
                knowledgeFeedBean.currentPage = pageInfo.optInt("curPage");
                knowledgeFeedBean.totalCount = pageInfo.optInt("totalCount");
                knowledgeFeedBean.pageSize = pageInfo.optInt("size");
            }
            // Unlike parseBooks, non-object entries are skipped here.
            JSONArray chapInfo = json.optJSONArray("chapInfo");
            if (chapInfo != null && chapInfo.length() > 0)
            {
                knowledgeFeedBean.block = new ArrayList<>();
                int chapLen = chapInfo.length();
                for (int i = 0; i < chapLen; i++)
                {
                    JSONObject chapJson = chapInfo.optJSONObject(i);
                    if (chapJson != null)
                    {
                        KnowledgeFeedBean.Block block = new KnowledgeFeedBean.Block();
                        // Every chapter block gets type 16, whatever the body says. The chapter
                        // number, name and HTML content are stored on the Block itself, not in a
                        // Chapter object as in parseFeedInfo.
                        block.type = 16;
                        block.chap = chapJson.optInt("chap");
                        block.chapName = chapJson.optString("chapName");
                        block.cnt = chapJson.optString("cnt");
                        block.cntSpan = toSpanned(block.cnt);
                        knowledgeFeedBean.block.add(block);
                    }
                }
            }
        }
        return knowledgeFeedBean;
    }

    /**
     * 拉取一点资讯数据
     *
     * @param query             搜索词
     * @param isSync            回调时透传给 presenter
     * @param originCount       用于构造请求地址
     * @param pageSize          用于构造请求地址
     * @param knowledgeFeedBean 已有的百科数据，可为 null
     */
    public void fetchOnePointData(final String query, boolean isSync, int originCount, int pageSize, final KnowledgeFeedBean knowledgeFeedBean)
    {
        // Only query is required; knowledgeFeedBean may be null, and then only news data can be
        // delivered.
        if (TextUtils.isEmpty(query))
        {
            return;
        }

        // Combines the news reply with the passed-in feed bean. Depending on what is present, the
        // presenter gets the merged bean, the feed bean alone with showYiDian cleared, or code 2.
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects)
            {
                switch (msgType)
                {
                    case 5:
                        if (data != null && data instanceof String)
                        {
                            try
                            {
                                JSONObject json = new JSONObject((String) data);
                                if (json != null && json.optInt("code") == 0)
                                {
                                    // The news items are read from the top-level "result" array,
                                    // not from a "body" object.
                                    KnowledgeFeedBean onePointBean = parseOutsideFeed(query, json.optJSONArray("result"));
                                    // Example: a feed bean with 3 blocks and news with 5 gives one
                                    // list of 8, with the feed blocks at indexes 0 to 2. The
                                    // merged bean is the news bean, so it keeps showYiDian 1 from
                                    // parseOutsideFeed, but the feed bean's own totalCount is not
                                    // copied over.
                                    if (knowledgeFeedBean != null && onePointBean != null)
                                    {
                                        //百科数据要放在前面
                                        if (onePointBean.block != null && knowledgeFeedBean.block != null)
                                        {
                                            onePointBean.block.addAll(0, knowledgeFeedBean.block);
                                        }
                                    }

                                    // parseOutsideFeed returns null for a missing or empty
                                    // "result" array; showYiDian is then cleared on the caller's
                                    // own bean object.
                                    if (onePointBean == null && knowledgeFeedBean != null)
                                    {
                                        //一点资讯无数据，不展示一点资讯
                                        knowledgeFeedBean.showYiDian = 0;
                                    }
                                    // The news bean is delivered whenever it exists, merged or
                                    // not; otherwise the feed bean is delivered.
                                    notifyResult(1, onePointBean == null ? knowledgeFeedBean : onePointBean, isSync);
                                    return;
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    // Also reached by falling through from case 5 on a non-String reply, a
                    // non-zero code or a parse error. If a feed bean was given it is still
                    // delivered with code 1, showing no news section.
                    case -1:
                    case 0:
                        if (knowledgeFeedBean != null)
                        {
                            //只返回百科数据
                            knowledgeFeedBean.showYiDian = 0;
                            notifyResult(1, knowledgeFeedBean, isSync);
                        } else
                        {
                            notifyResult(2, null, isSync);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // No cache listener is given. OnePointInfoHelper builds the URL from query, originCount
        // and pageSize; isSync goes straight to getUrlString, while getUrl receives its inverse.
        PluginRely.getUrlString(isSync, OnePointInfoHelper.getUrl(!isSync, query, originCount, pageSize), pluginHttpListener, null);
    }

    /**
     * 解析一点资讯数据
     *
     * @params query     高亮显示的搜索词
     * @params arr       一点资讯数据
     * @return KnowledgeFeedBean
     */
    private KnowledgeFeedBean parseOutsideFeed(String query, JSONArray arr)
    {
        KnowledgeFeedBean knowledgeFeedBean = null;
        // A null or empty array gives null, which fetchOnePointData takes to mean no news data.
        if (arr != null && arr.length() > 0)
        {
            knowledgeFeedBean = new KnowledgeFeedBean();
            // Marks the bean as carrying news data. The merged result in fetchOnePointData keeps
            // this value.
            knowledgeFeedBean.showYiDian = 1;
            knowledgeFeedBean.block = new ArrayList<>();
            int outSideLen = arr.length();
            for (int i = 0; i < outSideLen; i++)
            {
                JSONObject outSideJson = arr.optJSONObject(i);
                if (outSideJson != null)
                {
                    // A ctype of exactly "video" gives type 18; any other or missing ctype gives
                    // 5. isOutSideData marks every block built here.
                    KnowledgeFeedBean.Block block = new KnowledgeFeedBean.Block();
                    //video 类型单独区分
                    block.type = TextUtils.equals(outSideJson.optString("ctype"), "video") ? 18 : 5;
                    block.isOutSideData = true;
                    block.title = outSideJson.optString("title");
                    // Title and summary are highlighted with the search word; summary becomes abs
                    // and image becomes pic.
                    block.titleSpan = toHighlightedSpanned(block.title, query);
                    block.abs = outSideJson.optString("summary");
                    block.absSpan = toHighlightedSpanned(block.abs, query);
                    block.pic = outSideJson.optString("image");
                    block.url = outSideJson.optString("url");
                    knowledgeFeedBean.block.add(block);
                }
            }
        }
        return knowledgeFeedBean;
    }

    /**
     * Single delivery point for all results. Off the main thread it posts a Runnable through
     * PluginRely.runOnUiThread, so delivery happens later; on the main thread it calls the
     * presenter at once. With no presenter, nothing happens on either path.
     */
    final void notifyResult(final int resultCode, final Object result, final boolean isSync)
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            if (presenter != null)
            {
                PluginRely.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again because the presenter field may be changed between posting
                        // and running.
                        if (presenter != null)
                        {
                            presenter.onResultCallback(resultCode, result, isSync);
                        }
                    }
                });
            }
        } else
        {
            if (presenter != null)
            {
                presenter.onResultCallback(resultCode, result, isSync);
            }
        }
    }

    /**
     * Empty or null text gives null, so the span fields stay null when the server sends no text.
     */
    private Spanned toSpanned(String html){
        if (TextUtils.isEmpty(html))
            return null;

        // Rebuilds the shared handler if the field was set to null, so Html.fromHtml always gets a
        // handler.
        if (tagHandler == null)
            tagHandler = new SpanTagHandler();
        // Html.fromHtml passes tags it does not know, such as this leading knw tag and the hl tag,
        // to the tag handler. No image getter is passed.
        return Html.fromHtml("<knw/>" + html, null, tagHandler);
    }

    /**
     * Same conversion as toSpanned, with each occurrence of the search word wrapped in an hl tag
     * first.
     */
    private Spanned toHighlightedSpanned(String html, String query){
        if (TextUtils.isEmpty(html))
            return null;

        if (!TextUtils.isEmpty(query)){
            // Plain, case-sensitive text replacement of every occurrence: with query "Java", "Java
            // and java" becomes "<hl>Java</hl> and java". The query is inserted as given, and an
            // empty query leaves the text unchanged.
            html = html.replace(query,"<hl>" + query + "</hl>");
        }

        if (tagHandler == null)
            tagHandler = new SpanTagHandler();
        // Same knw prefix and shared handler as toSpanned, so both kinds of text go through one
        // tag-handling path.
        return Html.fromHtml("<knw/>" + html, null, tagHandler);
    }

}
