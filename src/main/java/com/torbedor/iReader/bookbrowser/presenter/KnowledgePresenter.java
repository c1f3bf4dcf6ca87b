/*
 * Runs a KnowledgeFragment page that lists feed, chapter or book results, chosen by the from mode
 * in the fragment arguments. onCreate reads the arguments and the url's query parameters.
 * onViewCreated then either restores a saved snapshot from KnowledgeRecoverCache or calls refresh,
 * and refresh and loadMore send requests through a KnowledgeFetcher, with results handled in
 * onResultCallback. In feed mode, once the ordinary feed runs out and showYiDian is 1, paging
 * switches to fetchOnePointData with a start offset that moves by 10. Before a nested page opens,
 * loadMoreUrl saves this presenter's state in the cache under a key made from bookId.
 */
package com.torbedor.iReader.bookbrowser.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeRecoverBean;
import com.torbedor.iReader.bookbrowser.fetcher.KnowledgeFetcher;
import com.torbedor.iReader.bookbrowser.ui.fragment.KnowledgeFragment;
import com.torbedor.iReader.bookbrowser.util.KnowledgeRecoverCache;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class KnowledgePresenter extends FragmentPresenter<KnowledgeFragment>
{
    /**
     * Mode string that decides which fetcher call refresh and loadMore make. It starts as feed
     * mode and is replaced by the arguments or by a restored snapshot.
     */
    private String from = "intent_value_knowledge_feed";
    private String chap; // 章节名称
    private String query;
    private String bookId;
    /**
     * Screen position of the launching fragment's view, read from the arguments and kept in
     * recovery snapshots.
     */
    public int offsetX;
    public int offsetY;
    private String type;
    /**
     * Current page number: refresh sets it to 1, loadMore raises it before fetching, and a network
     * error lowers it again.
     */
    private int page;
    private int pageSize;
    private String title;
    private KnowledgeFeedBean feedBean;
    private KnowledgeRecoverBean recoverBean;
    /**
     * Read and written through its getter and setter, and copied into and out of recovery
     * snapshots.
     */
    private int feedParamsFrom = 1;

    /**
     * Set once feed paging has switched to one-point requests; refresh clears it together with
     * onePointQueryStart.
     */
    private boolean beginQueryFromOnePoint = false;
    private int onePointQueryStart = 0;// 请求一点资讯切换为一点资讯后，请求参数
    /**
     * True only when the arguments ask for recovery and the cache holds a snapshot for this
     * bookId.
     */
    public boolean recovering = false;
    private KnowledgeFetcher fetcher;

    public KnowledgePresenter(KnowledgeFragment knowledgeFragment)
    {
        super(knowledgeFragment);
        // The fetcher is given this presenter so it can report results back to it.
        fetcher = new KnowledgeFetcher(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are read only while attached; otherwise every field keeps its default.
        if (isViewAttached())
        {
            Bundle bundle = getView().getArguments();
            if (bundle != null)
            {
                from = bundle.getString("intent_key_knowledge_from", "intent_value_knowledge_feed");
                chap = bundle.getString("intent_key_knowledge_chap");
                query = bundle.getString("intent_key_knowledge_query");
                bookId = bundle.getString("intent_key_knowledge_bookid");
                offsetX = bundle.getInt("key_knowledge_offset_x", 0);
                offsetY = bundle.getInt("key_knowledge_offset_y", 0);
                // Both conditions must hold, so a recover flag with no cached snapshot leads to a
                // normal refresh.
                recovering = bundle.getBoolean("intent_key_knowledge_is_recover", false) && KnowledgeRecoverCache.getInstance().contains(KnowledgeRecoverCache.getInstance().makeKey(bookId));
                String url = bundle.getString("url");
                if (!TextUtils.isEmpty(url))
                {
                    Uri uri = Uri.parse(url);
                    // The url fills in bookId and query only when the arguments left them empty,
                    // while type, page and size always come from the url.
                    if (TextUtils.isEmpty(bookId))
                    {
                        bookId = uri.getQueryParameter("bookId");
                    }
                    if (TextUtils.isEmpty(query))
                    {
                        query = uri.getQueryParameter("query");
                    }
                    type = uri.getQueryParameter("type");
                    String temp = uri.getQueryParameter("page");
                    // Missing page and size default to 1 and 10; for example, a url with size=20
                    // and no page gives page 1 and pageSize 20. A non-numeric value makes
                    // Integer.valueOf throw NumberFormatException.
                    page = TextUtils.isEmpty(temp) ? 1 : Integer.valueOf(temp);
                    temp = uri.getQueryParameter("size");
                    pageSize = TextUtils.isEmpty(temp) ? 10 : Integer.valueOf(temp);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (recovering)
        {
            KnowledgeRecoverBean bean = KnowledgeRecoverCache.getInstance().get(KnowledgeRecoverCache.getInstance().makeKey(bookId));
            if (bean != null && isViewAttached())
            {
                // Snapshots are chained through next. This loop skips used entries and stops at
                // the first unused one or at the last entry; for example, with
                // A(used)->B(unused)->C it restores B.
                while (bean.isUsed && bean.hasNext())
                {
                    bean = bean.next;
                }
                recoverBean = bean;
                rcoverData(bean);
                // If an unused snapshot remains after this one, another fragment is opened 200 ms
                // later to restore it, one page at a time.
                if (bean.next != null && !bean.next.isUsed)
                {
                    if (getView().getHandler() != null)
                    {
                        getView().getHandler().postDelayed(new RestoreFragmentTask(this), 200);
                    }
                }
            }else
            {
                // With no cached snapshot, or with the view detached, the page loads fresh data
                // instead.
                refresh();
            }
        } else
        {
            refresh();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The cached chain for this bookId is removed only when its head has no successor.
        KnowledgeRecoverBean bean = KnowledgeRecoverCache.getInstance().get(KnowledgeRecoverCache.getInstance().makeKey(bookId));
        if (bean != null && bean.next == null)
        {
            KnowledgeRecoverCache.getInstance().remove(KnowledgeRecoverCache.getInstance().makeKey(bookId));
        }

        // Clearing isUsed lets this snapshot be restored again the next time the chain is walked.
        if (recoverBean != null)
        {
            recoverBean.isUsed = false;
        }
    }

    public void refresh()
    {
        // Resetting page and the one-point state starts paging over from the ordinary feed.
        page = 1;
        beginQueryFromOnePoint = false;
        onePointQueryStart = 0;
        switch (from)
        {
            case "intent_value_knowledge_feed":
                fetcher.fetchKnowledge(chap, query, bookId, page + "", false);
                break;
            case "intent_value_knowledge_chapter":
                // Chapter mode always uses a page size of 10, while book mode keeps the size taken
                // from the url.
                pageSize = 10;
                fetcher.fetchKnowledgeChapters(bookId, query, type, page + "", pageSize + "", false);
                break;
            case "intent_value_knowledge_book":
                fetcher.fetchKnowladgeBooks(bookId, query, type, page + "", pageSize + "", false);
                break;
        }
    }

    public void loadMore()
    {
        // The page is raised before the request; onResultCallback lowers it again on a network
        // error.
        ++page;
        if (isViewAttached())
        {
            getView().resetLoadingStatus(KnowledgeFragment.LOADING_STATUS_LOADING, "");
        }

        switch (from)
        {
            case "intent_value_knowledge_chapter":
                fetcher.fetchKnowledgeChapters(bookId, query, type, page + "", pageSize + "", true);
                break;
            case "intent_value_knowledge_book":
                fetcher.fetchKnowladgeBooks(bookId, query, type, page + "", pageSize + "", true);
                break;
            case "intent_value_knowledge_feed":
                // After the switch, each load asks for the next 10-item window; for example, a
                // start of 20 requests 20 to 30.
                if (beginQueryFromOnePoint)
                {
                    fetcher.fetchOnePointData(query, true, onePointQueryStart, onePointQueryStart + 10, null);
                } else
                {
                    fetcher.fetchKnowledge(chap, query, bookId, page + "", true);
                }
                break;
        }
    }

    public void onResultCallback(int errFrom, Object result, boolean isLoadMore)
    {
        // errFrom 1 carries a result and 2 means a network failure; any other value only stops the
        // loading indicator below.
        switch (errFrom)
        {
            case 1:
                // A null or non-feed result counts as empty: a refresh clears the list, and the
                // bottom status is turned off in both cases.
                if (result != null && result instanceof KnowledgeFeedBean)
                {
                    if (isViewAttached())
                    {
                        feedBean = (KnowledgeFeedBean) result;
                        if (!TextUtils.isEmpty(feedBean.title))
                        {
                            title = feedBean.title;
                            getView().resetTitleName(title);
                        }
                        if (TextUtils.equals(getFrom(), "intent_value_knowledge_feed"))
                        {
                            // The item count of this response's block is added to the shown count
                            // to decide whether the ordinary feed is finished.
                            boolean takeOn = isBeginQueryFromOnePoint(feedBean.block == null ? 0 : feedBean.block.size()); // 这次请求结束后，是否接续请求一点资讯
                            // On the first switch this response is not shown. It is handed to
                            // fetchOnePointData along with the first window, and the break leaves
                            // only the loading reset at the end to run.
                            if (!beginQueryFromOnePoint && takeOn)
                            {
                                beginQueryFromOnePoint = true;
                                ++page;
                                fetcher.fetchOnePointData(query, isLoadMore, onePointQueryStart, onePointQueryStart + 10, feedBean);
                                break;
                            }
                            getView().showView(feedBean, isLoadMore);
                            // Each response shown after the switch moves the window start forward
                            // by 10.
                            if (beginQueryFromOnePoint)
                            {
                                onePointQueryStart += 10;
                            }
                        } else
                        {
                            getView().showView(feedBean, isLoadMore);
                        }
                    }
                }else
                {
                    feedBean = null;
                    if (isViewAttached() && !isLoadMore)
                    {
                        getView().clearAdapterData();
                    }
                    if (isViewAttached())
                    {
                        getView().showBottomStatus(false);
                    }
                }
                break;
            case 2:
                if (isViewAttached())
                {
                    // Undoes the increment made by loadMore so a retry asks for the same page;
                    // after a failed refresh the page goes from 1 to 0.
                    --page;
                    getView().showNetError(isLoadMore);
                }
                break;
            default:
                break;
        }

        // Runs for every errFrom value, including after the early break in case 1.
        if (isViewAttached())
        {
            getView().setRecycleLoading(false);
        }
    }

    public String getFrom()
    {
        return from;
    }

    public String getChap()
    {
        return chap;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public String getBookId()
    {
        return bookId;
    }

    public String getTitle()
    {
        // Uses a fixed default title when query is empty.
        return TextUtils.isEmpty(query) ? "\u5168\u77e5\u4e4b\u773c" : query;
    }

    public boolean isMainPage()
    {
        return TextUtils.equals("intent_value_knowledge_feed", from);
    }

    /**
     * Saves the current state before opening the new page; the new page's mode comes from the from
     * parameter, not from this presenter's field.
     */
    public void loadMoreUrl(String url, String from)
    {
        if (!TextUtils.isEmpty(url) && isViewAttached())
        {
            KnowledgeRecoverCache.getInstance().put(KnowledgeRecoverCache.getInstance().makeKey(bookId), getRecoverBean());
            Bundle bundle = getKnowledgeBundle(url);
            bundle.putString("intent_key_knowledge_from", from);
            KnowledgeFragment fragment = new KnowledgeFragment();
            fragment.setArguments(bundle);
            getView().getCoverFragmentManager().startFragment(fragment);
        }
    }

    public Bundle getKnowledgeBundle(String url)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needHandleImmersive", false);
        bundle.putBoolean("hideRightIcon", true);
        if (!TextUtils.isEmpty(url))
        {
            bundle.putString("url", url);
        }
        // Stores this view's screen position as the new page's offsets, with location[0] as x and
        // location[1] as y.
        if (isViewAttached() && getView().getView() != null)
        {
            int[] location = new int[2];
            getView().getView().getLocationOnScreen(location);
            bundle.putInt("key_knowledge_offset_x", location[0]);
            bundle.putInt("key_knowledge_offset_y", location[1]);
        }
        return bundle;
    }

    public boolean hasMore()
    {
        if (TextUtils.equals(getFrom(), "intent_value_knowledge_feed"))
        {
            // Feed mode with a result: showYiDian 1 always returns true, otherwise the answer is
            // whether the shown count is below totalCount. With no result it returns false, and
            // with a result but a detached view it returns true.
            return isViewAttached() && feedBean != null ? feedBean.showYiDian == 1 ? true : getView().getCurTotalCount() < feedBean.totalCount : feedBean == null ? false : true;
        } else
        {
            // Other modes compare the shown count with totalCount, and return false when there is
            // no result or the view is detached.
            return isViewAttached() && feedBean != null ? getView().getCurTotalCount() < feedBean.totalCount : false;
        }
    }

    public void setFeedParamsFrom(int feedParamsFrom)
    {
        this.feedParamsFrom = feedParamsFrom;
    }

    public int getFeedParamsFrom()
    {
        return feedParamsFrom;
    }

    /**
     * 是否接续请求一点资讯：
     * showYiDian == 1 且 currentTotal + adapterDataSize >= totalCount
     * @param adapterDataSize
     * @return
     */
    public boolean isBeginQueryFromOnePoint(int adapterDataSize)
    {
        // For example, with showYiDian 1, 15 items shown, 5 new items and a totalCount of 20, 15+5
        // >= 20, so paging switches.
        return isViewAttached() && feedBean != null ? feedBean.showYiDian == 1 && (getView().getCurTotalCount() + adapterDataSize >= feedBean.totalCount) ? true : false : false;
    }

    public KnowledgeRecoverBean getRecoverBean()
    {
        // The adapter list and scroll position are captured only while attached; otherwise the
        // list is null and both positions are 0.
        KnowledgeRecoverBean bean = new KnowledgeRecoverBean();
        bean.from = from;
        bean.chap = chap;
        bean.query = query;
        bean.bookId = bookId;
        bean.offsetX = offsetX;
        bean.offsetY = offsetY;
        bean.type = type;
        bean.page = page;
        bean.pageSize = pageSize;
        bean.isBeginQueryFromOnePoint = beginQueryFromOnePoint;
        bean.onePointQueryStart = onePointQueryStart;
        bean.title = title;
        bean.feedParamsFrom = feedParamsFrom;
        bean.knowledgeFeedBean = feedBean;
        bean.list = isViewAttached() ? getView().getAdapterData() : null;
        bean.scrollToPosition = isViewAttached() ? getView().getRecyclerViewPosition() : 0;
        bean.scrollToOffset = isViewAttached() ? getView().getRecyclerViewOffsetY() : 0;
        return bean;
    }

    public void rcoverData(KnowledgeRecoverBean bean)
    {
        // Marking the snapshot used makes later chain walks in onViewCreated skip it.
        bean.isUsed = true;
        from = bean.from;
        chap = bean.chap;
        query = bean.query;
        bookId = bean.bookId;
        offsetX = bean.offsetX;
        offsetY = bean.offsetY;
        type = bean.type;
        page = bean.page;
        pageSize = bean.pageSize;
        beginQueryFromOnePoint = bean.isBeginQueryFromOnePoint;
        onePointQueryStart = bean.onePointQueryStart;
        title = bean.title;
        feedParamsFrom = bean.feedParamsFrom;
        feedBean = bean.knowledgeFeedBean;
        // Fields are restored even when detached, but the view is redrawn only while attached, and
        // a saved title takes priority over getTitle.
        if (isViewAttached())
        {
            getView().randerByFrom();
            getView().resetTitleName(TextUtils.isEmpty(title) ? getTitle() : title);
            getView().recoverRecycler(bean.list, bean.scrollToPosition, bean.scrollToOffset);
        }
    }
}
