/*
 * Shows a paged knowledge feed whose data comes from KnowledgePresenter, which this fragment
 * creates, drives through its lifecycle steps and receives callbacks from through the public
 * methods here. The presenter exists from onCreate but the views only from onViewCreated, so most
 * callbacks first check that their views exist. mIsLoading is the shared guard: the fragment sets
 * it before each request it starts, and only setRecycleLoading(false) or recoverRecycler clears
 * it, so checkLoadMore and the footer start no second request while one is pending. The footer's
 * look follows mLoadingStatus through resetLoadingStatus.
 */
package com.torbedor.iReader.bookbrowser.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.adapter.KnowledgeFeedAdapter;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.ui.widget.BallProgressBar;
import com.torbedor.iReader.bookbrowser.ui.widget.EmptyViewGroup;
import com.torbedor.iReader.bookbrowser.ui.widget.SuperRecyclerView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * 全知之眼：宿主按类名打开的知识页。参数由 KnowledgePresenter.onCreate 读取（from 为
 * feed/chapter/book）。标题下是分页列表（KnowledgeFeedAdapter），其上的 EmptyViewGroup 显示加载、
 * 无数据和网络错误；列表滑到底部附近时加载下一页，列表尾部显示加载中、没有更多或点击重试。
 */
public class KnowledgeFragment extends BaseFragment {

    /** resetLoadingStatus 的列表尾部状态 */
    public static final int LOADING_STATUS_HIDE = 0;
    public static final int LOADING_STATUS_LOADING = 1;
    public static final int LOADING_STATUS_NO_MORE = 2;
    public static final int LOADING_STATUS_ERROR = 3;

    KnowledgePresenter mPresenter;
    private KnowledgeFeedAdapter mAdapter;
    private SuperRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private EmptyViewGroup mEmptyView;
    private TextView mTitle;
    private BallProgressBar mFooterLoading;
    private TextView mFooterText;
    /**
     * Updated even before the footer views exist, so the footer's click handler always sees the
     * latest status.
     */
    private int mLoadingStatus = LOADING_STATUS_HIDE;
    // 有请求未返回时为 true，避免重复加载下一页
    private boolean mIsLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view, so the presenter can read the arguments and saved
        // state first; every later callback relies on it being non-null.
        mPresenter = new KnowledgePresenter(this);
        mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_knowledge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = (TextView) view.findViewById(R.id.title);
        view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        mEmptyView = (EmptyViewGroup) view.findViewById(R.id.empty_view);
        // 整页网络错误时点击重试
        mEmptyView.setReFetchListener(new EmptyViewGroup.IReFetchDataListener() {
            @Override
            public void reFetchData() {
                // Marked as loading before refresh, so scrolling during the retry cannot also
                // start a load more.
                mIsLoading = true;
                mPresenter.refresh();
            }
        });

        mRecyclerView = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // createFooter assigns mFooterLoading and mFooterText; until then resetLoadingStatus only
        // records the status.
        mRecyclerView.addFooterView(createFooter());
        mAdapter = new KnowledgeFeedAdapter(mPresenter);
        mRecyclerView.setAdapter(mAdapter);
        // 上拉加载更多：向下滑动，或拖动列表（内容不满一屏时列表不滑动，但仍会进入拖动状态）
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the list moved toward its end; scrolling back up never loads more.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
        mRecyclerView.setOnScrollStateChangeListener(new SuperRecyclerView.OnScrollStateChangeListener() {
            @Override
            public void onScrollStateChange(RecyclerView rv, int scrollState) {
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    checkLoadMore();
                }
            }
        });

        // The title and bottom logo are set before the presenter starts, and mIsLoading is raised
        // so no scroll asks for a second page while the first is still pending.
        randerByFrom();
        mIsLoading = true;
        mPresenter.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    /**
     * Both children are 48dp tall and overlap in one FrameLayout; resetLoadingStatus decides which
     * is visible. Both start hidden, matching LOADING_STATUS_HIDE.
     */
    private View createFooter() {
        FrameLayout footer = new FrameLayout(getActivity());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterLoading = new BallProgressBar(getActivity());
        footer.addView(mFooterLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dipToPixel(getActivity(), 48)));
        mFooterText = new TextView(getActivity());
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextSize(13);
        mFooterText.setTextColor(getResources().getColor(R.color.color_59222222));
        footer.addView(mFooterText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dipToPixel(getActivity(), 48)));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载失败时点击重试
                if (mLoadingStatus == LOADING_STATUS_ERROR && !mIsLoading) {
                    mIsLoading = true;
                    mPresenter.loadMore();
                }
            }
        });
        mFooterLoading.setVisibility(View.GONE);
        mFooterText.setVisibility(View.GONE);
        return footer;
    }

    private void checkLoadMore() {
        // An empty list or a presenter with no more pages never triggers a request.
        if (mIsLoading || mAdapter.getItemCount() == 0 || !mPresenter.hasMore()) {
            return;
        }
        // With N items in the list's adapter and a preload count of P, the next page is requested
        // once the last visible index reaches N - 1 - P, i.e. P items before the end.
        if (mRecyclerView.getLastVisiblePosition() >= mRecyclerView.getAdapter().getItemCount() - 1 - SuperRecyclerView.DEFAULT_PRELOAD_COUNT) {
            mIsLoading = true;
            mPresenter.loadMore();
        }
    }

    /**
     * 列表尾部：LOADING_STATUS_LOADING 显示加载动画，NO_MORE 与 ERROR 显示文字（text 为空时用默认文案），
     * HIDE 全部隐藏。
     */
    public void resetLoadingStatus(int status, String text) {
        // Example: ERROR with empty text shows the reload string, NO_MORE with a given text shows
        // that text, and HIDE hides everything even when text is given. LOADING with non-empty
        // text shows both the animation and the text.
        mLoadingStatus = status;
        if (mFooterLoading == null) {
            return;
        }
        mFooterLoading.setVisibility(status == LOADING_STATUS_LOADING ? View.VISIBLE : View.GONE);
        String tip = text;
        if (TextUtils.isEmpty(tip)) {
            tip = status == LOADING_STATUS_NO_MORE ? getString(R.string.not_more)
                    : status == LOADING_STATUS_ERROR ? getString(R.string.reload) : null;
        }
        mFooterText.setText(tip);
        mFooterText.setVisibility(tip == null || status == LOADING_STATUS_HIDE ? View.GONE : View.VISIBLE);
    }

    public void resetTitleName(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * 按 from 绘制页面：默认标题；主页（feed）列表底部显示知识图谱标识。
     */
    public void randerByFrom() {
        // Before the list exists only the title is attempted, and resetTitleName skips that too
        // when the title view is missing.
        resetTitleName(mPresenter.getTitle());
        if (mRecyclerView != null) {
            boolean mainPage = mPresenter.isMainPage();
            mRecyclerView.setIsDrawBottomLogo(mainPage);
            // 标识画在列表底部的内边距里，列表项不会盖住它
            mRecyclerView.setPadding(0, 0, 0, mainPage ? AppUtils.dipToPixel(getActivity(), 51) : 0);
        }
    }

    /**
     * 刷新时替换列表，加载更多时追加在后面。
     */
    public void showView(KnowledgeFeedBean feedBean, boolean isLoadMore) {
        if (mAdapter == null || feedBean == null) {
            return;
        }
        // A refresh clears first; a load more appends feedBean.block to what is already there.
        if (!isLoadMore) {
            mAdapter.clearData();
        }
        mAdapter.addData(feedBean.block);
        notifyListChanged();
    }

    public void clearAdapterData() {
        if (mAdapter != null) {
            // Clearing also switches the empty view to its no-data state through
            // notifyListChanged.
            mAdapter.clearData();
            notifyListChanged();
        }
    }

    /**
     * 列表尾部的“没有更多了”显示或隐藏。
     */
    public void showBottomStatus(boolean show) {
        // Passes an empty text so the default not_more string is used.
        resetLoadingStatus(show ? LOADING_STATUS_NO_MORE : LOADING_STATUS_HIDE, "");
    }

    /**
     * 加载更多失败时在列表尾部提示重试；刷新失败时列表为空则整页提示，否则只提示一下。
     */
    public void showNetError(boolean isLoadMore) {
        if (mAdapter == null) {
            return;
        }
        if (isLoadMore) {
            resetLoadingStatus(LOADING_STATUS_ERROR, "");
        } else if (mAdapter.getItemCount() == 0) {
            mEmptyView.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_NET_ERROR, getString(R.string.net_error));
        } else {
            PluginRely.showToast(R.string.tip_net_error);
        }
    }

    public void setRecycleLoading(boolean loading) {
        // The presenter's way to end or start a request: it sets the same guard that checkLoadMore
        // and the footer read, and passes the state to the list.
        mIsLoading = loading;
        if (mRecyclerView != null) {
            mRecyclerView.setLoadingMore(loading);
        }
    }

    public int getCurTotalCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    public List<KnowledgeFeedBean.Block> getAdapterData() {
        return mAdapter == null ? null : mAdapter.getData();
    }

    public int getRecyclerViewPosition() {
        if (mLayoutManager == null) {
            return 0;
        }
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
        // shown, which becomes 0 here.
        return Math.max(0, mLayoutManager.findFirstVisibleItemPosition());
    }

    /**
     * 第一个可见项顶部相对列表的位置（已滑出时为负），与 getRecyclerViewPosition 一起恢复滑动位置。
     */
    public int getRecyclerViewOffsetY() {
        if (mLayoutManager == null) {
            return 0;
        }
        View first = mLayoutManager.findViewByPosition(getRecyclerViewPosition());
        // Example: if item 5 is first visible and its top is 30px above the list with no top
        // padding, this returns -30, and recoverRecycler(list, 5, -30) puts it back in the same
        // place.
        return first == null ? 0 : first.getTop() - mRecyclerView.getPaddingTop();
    }

    public void recoverRecycler(List<KnowledgeFeedBean.Block> list, int position, int offsetY) {
        if (mAdapter == null) {
            return;
        }
        // Refills the list without a request, so it clears mIsLoading itself; the scroll comes
        // after notifyListChanged so the position refers to the new data.
        mAdapter.clearData();
        mAdapter.addData(list);
        notifyListChanged();
        mLayoutManager.scrollToPositionWithOffset(position, offsetY);
        mIsLoading = false;
    }

    private void notifyListChanged() {
        // Runs after every data change. Example: a non-empty list with no more pages shows the
        // NO_MORE footer, while an empty list hides the footer because the empty view's no-data
        // state already says so.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        boolean empty = mAdapter.getItemCount() == 0;
        if (empty) {
            mEmptyView.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_NO_DATA, getString(R.string.none_data));
        } else {
            mEmptyView.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_SUCCESS, null);
        }
        boolean hasMore = mPresenter.hasMore();
        mRecyclerView.setIsNoMoreData(!hasMore);
        resetLoadingStatus(hasMore || empty ? LOADING_STATUS_HIDE : LOADING_STATUS_NO_MORE, "");
    }
}
