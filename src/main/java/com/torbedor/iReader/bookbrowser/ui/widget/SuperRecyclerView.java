package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.listener.BitmapScrollListener;
import com.torbedor.iReader.bookbrowser.util.MemoryLevelUtil;
import com.torbedor.iReader.bookbrowser.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SuperRecyclerView extends RecyclerView {

    /**
     * Load-more fires once the row end is at most this many positions past the last visible
     * position.
     */
    public static final int DEFAULT_PRELOAD_COUNT = 5;
    public static final int BLOCK_VIEW_TYPE_DEFAULT = -1;
    /**
     * Header and footer types are checked by value in onCreateViewHolder, so the inner adapter's
     * own view types must not be 0 or 1, or its rows would get header or footer holders.
     */
    public static final int BLOCK_VIEW_TYPE_HEADER = 0;
    public static final int BLOCK_VIEW_TYPE_FOOTER = 1;
    /**
     * Special rows are created by the inner adapter with this type, so the inner adapter must be
     * able to build a holder for type 2.
     */
    public static final int BLOCK_VIEW_TYPE_SPECIAL = 2;

    enum ELayoutManagerType {
        LayoutManager_List,
        LayoutManager_Grid,
        LayoutManager_Staggered
    }

    /**
     * Set only by setLayoutManager; it picks which cast and which find-visible call the position
     * queries use.
     */
    ELayoutManagerType mLayoutManagerType = ELayoutManagerType.LayoutManager_List;
    private RecyclerView.Adapter mItemAdapter;
    /**
     * Written by AutoLoadAdapter.setHeaderEnable; while false, the headers are left out of the
     * count and every inner row moves up by mHeaderCount.
     */
    private boolean mIsHeaderEnable = true;
    /**
     * Serves as both the auto-load switch and the footer switch: getItemCount counts footers only
     * while this is true.
     */
    boolean mIsFooterEnable = true;
    /**
     * Holds the container most recently made by getHeaderLayout; onCreateViewHolder nulls it so
     * each new holder gets a fresh container.
     */
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;

    /**
     * Kept equal to mHeaderList.size() by addHeaderView; the same holds for mFooterCount and
     * mFooterList.
     */
    private int mHeaderCount = 0;
    private int mFooterCount = 0;
    private List<View> mHeaderList = new ArrayList<View>();
    private List<View> mFooterList = new ArrayList<View>();
    /**
     * Positions counted in the inner adapter's numbering, not counting headers; each listed row
     * spans the full width.
     */
    private List<Integer> mSpecialPositions;
    /**
     * Span-sized buffer made on the first staggered query and then shared by the first-visible and
     * last-visible lookups.
     */
    private int[] mLastPositionArray;

    AutoLoadAdapter mAutoLoadAdapter;
    OnScrollStateChangeListener mScrollStateChangeListener;
    LoadMoreListener mListener;
    /**
     * Wrapper position where the loaded rows end and the footers begin, set by notifyMoreFinish;
     * it starts at 0.
     */
    int mLoadMorePosition;
    /**
     * Blocks repeated onLoadMore calls until notifyMoreFinish or setLoadingMore(false) clears it.
     */
    boolean mIsLoadingMore;
    boolean mIsNoMoreData;
    LocationChangeListener mLocationListener;
    /**
     * First visible position last passed to LocationChangeListener.
     */
    int mLocationY;
    private String mNoneDataText;// 无数据时显示的文本
    private Paint mPaint;
    private boolean mIsDrawNoneDataText = false;// 是否显示无数据时显示的文本
    private boolean mIsDrawBottomLogo = false;// 是否显示底部logo
    
    /**
     * These logo metrics are filled in by setIsDrawBottomLogo and stay 0 until it is called.
     */
    private int mDp16;
    private int mLogoHight;
    
    private int mLogoTopLineColor;
    private String mLogoText;
    private int mLogoTextColor;
    private int mLogoTextSize;


    public SuperRecyclerView(Context context) {
        super(context);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With no item animator, notify calls are applied without animation.
        this.setItemAnimator(null);
        // 禁止列表滑动时加载图片
        setPauseOnScrollListener(this, new OnScrollListener() {
            // Forwards each scroll-state change to the optional listener without changing it.
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mScrollStateChangeListener != null) {
                    mScrollStateChangeListener.onScrollStateChange(recyclerView, newState);
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // With auto-load off, the row end running more than the preload count past the
                // last visible row turns auto-load back on and refreshes the whole list; for
                // example, an end of 40 with row 30 last visible gives 40 > 35. This check runs on
                // every scroll event, whatever the direction.
                if (mLoadMorePosition > getLastVisiblePosition() + DEFAULT_PRELOAD_COUNT && !mIsFooterEnable) {
                    notifyMoreFinish(true, 0);
                }

                // Only downward scrolls can start a load.
                if (dy > 0) {
                    // Example: an end of 20 with row 15 last visible gives 20 <= 15 + 5, so
                    // loading starts. Before the first notifyMoreFinish the end is 0, so any
                    // downward scroll starts a load.
                    if (mLoadMorePosition <= getLastVisiblePosition() + DEFAULT_PRELOAD_COUNT && !mIsLoadingMore && !mIsNoMoreData && mIsFooterEnable) {
                        // The flag is set even when no listener is registered, and it then stays
                        // set until it is reset.
                        mIsLoadingMore = true;
                        if (mListener != null) {
                            mListener.onLoadMore();
                        }
                    }
                }

                // Nothing is reported while the first visible position is 1. Otherwise the
                // listener is skipped only when the first and last visible positions both equal
                // the stored value, so it can be called with equal from and to values.
                if (mLocationListener != null) {
                    int first = getFirstVisiblePosition();
                    int last = getLastVisiblePosition();
                    if (first != 1) {
                        if (mLocationY != first || mLocationY != last) {
                            mLocationListener.onChanged(mLocationY, first);
                        }
                        mLocationY = first;
                    }
                }
            }
        });
        // One Paint is shared by the empty-data text and the logo; onDraw switches its colour
        // between the two.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置抗锯齿
        mPaint.setColor(getContext().getResources().getColor(R.color.color_59222222));
        mPaint.setTextSize(AppUtils.spToPixel(getContext(), 13));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The text is drawn only while the list has at least one child, in the space below the first
     * child.
     */
    public void setDrawNoneDataText(boolean isDrawEmptyText, String emptyText) {
        mIsDrawNoneDataText = isDrawEmptyText;
        mNoneDataText = emptyText;
    }
    
    /**
     * Resolves the logo sizes and colours from resources. It also sets the shared Paint to the
     * logo's 11sp size, so the empty-data text is drawn at that size from then on.
     */
    public void setIsDrawBottomLogo(boolean isDrawLogo) {
    	mIsDrawBottomLogo = isDrawLogo;
    	mDp16 = AppUtils.dipToPixel(getContext(), 16);
    	mLogoHight = AppUtils.dipToPixel(getContext(), 51);
    	mLogoTopLineColor = getContext().getResources().getColor(R.color.color_26222222);
    	mLogoTextColor = getContext().getResources().getColor(R.color.color_59222222);
    	mLogoTextSize = AppUtils.spToPixel(getContext(), 11);
    	
    	mLogoText = getContext().getResources().getString(R.string.knowledge_logo);
    	mPaint.setTextSize(mLogoTextSize);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        // Example: a first child ending at y 300 in a 1000px-high view, with a 150px logo band,
        // leaves a height of 550. The text box is centred in that gap by taking half the
        // ascent-to-descent height off the middle and then subtracting ascent, which is negative,
        // to get the baseline.
        if (mIsDrawNoneDataText && !TextUtils.isEmpty(mNoneDataText) && getChildCount() > 0) {
            View view = getChildAt(0);
            int top = view.getBottom();
            int height = getMeasuredHeight() - top - (mIsDrawBottomLogo ? mLogoHight : 0);
            float fontH = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
            if (height > fontH) {
                
                canvas.drawText(mNoneDataText, getMeasuredWidth() / 2, top + height / 2 - ((mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent) / 2f) - mPaint.getFontMetrics().ascent, mPaint);
            }
        }
    	// Draws a rule inset 16dp from each side at the top of the bottom band, then draws the
    	// text with its baseline placed so the text box is centred in the band.
    	if(mIsDrawBottomLogo&&!TextUtils.isEmpty(mLogoText)) {
    		int top = getMeasuredHeight() - mLogoHight;
    		mPaint.setColor(mLogoTopLineColor);
    		canvas.drawLine(mDp16, top, getMeasuredWidth() - mDp16, top, mPaint);
    		float fontY = (mLogoHight - (mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent)) / 2f - mPaint.getFontMetrics().ascent;
    		
    		mPaint.setColor(mLogoTextColor);
    		canvas.drawText(mLogoText, getMeasuredWidth() / 2, top + fontY, mPaint);
    	}
    }

    /**
     * Memory levels 1, 2 and 3 each pick a different pair of flags for BitmapScrollListener, which
     * is given the scroll callbacks from init as its third argument; those callbacks are not added
     * to the view directly.
     */
    private void setPauseOnScrollListener(RecyclerView view, OnScrollListener externalListener) {
        if (view == null) {
            throw new IllegalArgumentException("view 不能为空");
        }
        BitmapScrollListener bitmapLoader = null;
        int memoryLevel = MemoryLevelUtil.getAppMemeryLevel(APP.getAppContext());
        if (memoryLevel == 3) {
            bitmapLoader = new BitmapScrollListener(false, false, externalListener);
        } else if (memoryLevel == 2) {
            bitmapLoader = new BitmapScrollListener(false, true, externalListener);
        } else if (memoryLevel == 1) {
            bitmapLoader = new BitmapScrollListener(true, true, externalListener);
        }
        view.addOnScrollListener(bitmapLoader);
    }

    private void setItemType(ELayoutManagerType layoutManagerType) {
        mLayoutManagerType = layoutManagerType;
    }

    /**
     * The caller's list is stored as is, so later edits to it change which rows span fully.
     * Entries are compared by unboxing, so a null entry throws NullPointerException.
     */
    public void setSpecialItem(List<Integer> listPosition) {
        mSpecialPositions = listPosition;
    }

    /**
     * Does not notify the adapter; a notify call is needed before the new row is shown.
     */
    public void addHeaderView(View v) {
        mHeaderCount++;
        mHeaderList.add(v);
    }

    public void addFooterView(View v) {
        mFooterCount++;
        mFooterList.add(v);
    }

    /**
     * Counts every added header and footer, whether or not it is enabled.
     */
    public int getFooterAndHeadCount() {
        return mFooterCount + mHeaderCount;
    }

    public boolean isHeaderPosition(int position) {
        return position < getShownHeaderCount();
    }

    /**
     * Reads the inner adapter's count, so it needs setAdapter first. Example: 2 shown headers and
     * 10 rows make position 12 and above footers, whether or not footers are enabled.
     */
    public boolean isFooterPosition(int position) {
        return position >= getShownHeaderCount() + mItemAdapter.getItemCount();
    }

    /** The header rows the list shows: none while header display is off. */
    private int getShownHeaderCount() {
        return mIsHeaderEnable ? mHeaderCount : 0;
    }

    /**
     * Linear scan that takes a position in the inner adapter's numbering.
     */
    public boolean isSpecialItem(int position) {
        if (mSpecialPositions != null) {
            for (Integer pos : mSpecialPositions) {
                if (pos == position)
                    return true;
            }
        }

        return false;
    }

    private LinearLayout getHeaderLayout(ELayoutManagerType layoutManagerType) {
        if (null == headerLayout) {
            // One layout holds a header row's view. Staggered params are used from the start so
            // the full-span cast in onBindViewHolder holds.
            headerLayout = new LinearLayout(getContext());
            LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headerLayout.setLayoutParams(params);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
        } else if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered && !(headerLayout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headerLayout.setLayoutParams(params);
        }

        return headerLayout;
    }

    /**
     * Works like getHeaderLayout, for the footer container.
     */
    private LinearLayout getFooterLayout(ELayoutManagerType layoutManagerType) {
        if (null == footerLayout) {
            footerLayout = new LinearLayout(getContext());
            LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            footerLayout.setLayoutParams(params);
            footerLayout.setOrientation(LinearLayout.VERTICAL);
        } else if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered && !(footerLayout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            footerLayout.setLayoutParams(params);
        }

        return footerLayout;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    public void setLocationChangeListener(LocationChangeListener listener) {
        mLocationListener = listener;
    }

    public void setOnScrollStateChangeListener(OnScrollStateChangeListener listener) {
        mScrollStateChangeListener = listener;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of it.
        // The span lookup keeps the span count that the manager has at this moment.
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) layout;
            layoutManager.setSpanSizeLookup(new BaseSpanSizeLookup(layoutManager.getSpanCount()));
            setItemType(ELayoutManagerType.LayoutManager_Grid);
        } else if (layout instanceof LinearLayoutManager) {
            setItemType(ELayoutManagerType.LayoutManager_List);
        } else if (layout instanceof StaggeredGridLayoutManager) {
            setItemType(ELayoutManagerType.LayoutManager_Staggered);
        }
        super.setLayoutManager(layout);
    }

    /**
     * 设置是否还有更多的数据，若为true,则没有更多数据，不会启动自动加载，若为false，则有更多数据，滑到底部会再次启动自动加载
     * @param noMore
     */
    public void setIsNoMoreData(boolean noMore) {
        mIsNoMoreData = noMore;
    }

    public boolean isNoMoreData() {
        return mIsNoMoreData;
    }

    /**
     * Lets the caller clear or set the loading guard without notifying the adapter.
     */
    public void setLoadingMore(boolean isLoading) {
        mIsLoadingMore = isLoading;
    }

    /**
     * Each non-null adapter gets a new wrapper, and the RecyclerView is only ever handed the
     * wrapper, so getAdapter() returns counts that include the headers and footers. The inner
     * adapter is kept in mItemAdapter for position checks.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
        }
        mItemAdapter = adapter;
        super.swapAdapter(mAutoLoadAdapter, true);
    }

    public void switchLayoutManager(LayoutManager layoutManager) {
        // The position is read before the swap because setLayoutManager changes which cast the
        // query uses. It is a wrapper position, so headers are included.
        int position = getFirstVisiblePosition();
        this.setLayoutManager(layoutManager);
        // 瀑布流模式下没法定位到前面元素
        if (!(layoutManager instanceof StaggeredGridLayoutManager)) {
            getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Returns 0 without a layout manager. A staggered layout reports one position per span, and
     * the smallest of them is taken.
     */
    public int getFirstVisiblePosition() {
        if (getLayoutManager() == null)
            return 0;
        int position = 0;
        if (mLayoutManagerType == ELayoutManagerType.LayoutManager_List) {
            position = ((LinearLayoutManager) (getLayoutManager())).findFirstVisibleItemPosition();
        } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Grid) {
            GridLayoutManager layoutManager = (GridLayoutManager) (getLayoutManager());
            position = layoutManager.findFirstVisibleItemPosition();
        } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            if (mLastPositionArray == null) {
                mLastPositionArray = new int[layoutManager.getSpanCount()];
            }
            int[] lastPositions = layoutManager.findFirstVisibleItemPositions(mLastPositionArray);
            position = getMinPositions(lastPositions);
        }
        return position;
    }

    /**
     * Example: [3, 5, 4] gives 3. An empty or null array gives Integer.MAX_VALUE.
     */
    private int getMinPositions(int[] positions) {
        int size = positions == null ? 0 : positions.length;
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            minPosition = Math.min(minPosition, positions[i]);
        }
        return minPosition;
    }

    /**
     * A staggered layout takes the largest per-span position; the other layouts ask their manager
     * directly.
     */
    public int getLastVisiblePosition() {
        int position;
        if (mLayoutManagerType == ELayoutManagerType.LayoutManager_List) {
            position = ((LinearLayoutManager) (getLayoutManager())).findLastVisibleItemPosition();
        } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Grid) {
            GridLayoutManager layoutManager = (GridLayoutManager) (getLayoutManager());
            position = layoutManager.findLastVisibleItemPosition();
        } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            if (mLastPositionArray == null) {
                mLastPositionArray = new int[layoutManager.getSpanCount()];
            }
            int[] lastPositions = layoutManager.findLastVisibleItemPositions(mLastPositionArray);
            position = getMaxPosition(lastPositions);
        } else {
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    /**
     * Example: [7, 9, 8] gives 9. An empty or null array gives Integer.MIN_VALUE.
     */
    private int getMaxPosition(int[] positions) {
        int size = positions == null ? 0 : positions.length;
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }

    /**
     * Goes through the wrapper, so it needs a prior setAdapter with a non-null adapter. No notify
     * call is made.
     */
    public void setHeaderEnable(boolean isEnable) {
        mAutoLoadAdapter.setHeaderEnable(isEnable);
    }

    /**
     * Also adds or removes the footer rows from the count; no notify call is made.
     */
    public void setAutoLoadMoreEnable(boolean isEnable) {
        mIsFooterEnable = isEnable;

    }

    /**
     * Passing a page size of 0 always refreshes the whole list.
     */
    public void notifyMoreFinish(boolean isAutoEnable) {
        notifyMoreFinish(isAutoEnable, 0);
    }

    public void notifyMoreFinish(boolean isAutoEnable, int pageSize) {
        // Footer rows come and go with auto-load, which only the whole-list refresh reports.
        boolean footersKept = mIsFooterEnable == isAutoEnable;
        // Turning auto-load on or off here also decides whether footers count toward the row end
        // computed below.
        setAutoLoadMoreEnable(isAutoEnable);
        // Clearing the guard lets the next downward scroll past the row end start another load.
        mIsLoadingMore = false;
        if (mLoadMorePosition == 0 || pageSize == 0 || !footersKept) {
            getAdapter().notifyDataSetChanged();
        } else {
            // Example: rows that ended at mLoadMorePosition 20 and a pageSize of 10 report rows 20
            // to 29 as inserted. At 0 the whole list is refreshed instead.
            getAdapter().notifyItemRangeInserted(mLoadMorePosition, pageSize);
        }
        // The rows now end here, before the footers; onScrolled preloads from this position.
        mLoadMorePosition = getAdapter().getItemCount() - (mIsFooterEnable ? mFooterCount : 0);
    }


    /**
     * The listener receives the public position field, which binding code must set; it is 0 until
     * then.
     */
    public static class ClickViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        private OnItemTouchListener listener;

        public ClickViewHolder(View v) {
            this(v, null);
        }

        public ClickViewHolder(View v, OnItemTouchListener listener) {
            super(v);
            this.listener = listener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickListener(position);
            }
        }


        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onLongClickListener(position);
            }
            // Long presses are consumed even when no listener is set.
            return true;
        }
    }

    /**
     * Example: 3 spans, 1 header and special list [0]: position 0 (header) takes 3 spans, position
     * 1 (inner row 0, special) takes 3, and position 2 takes 1.
     */
    class BaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private int mSpanSize;

        public BaseSpanSizeLookup(int spanSize) {
            mSpanSize = spanSize;
        }

        @Override
        public int getSpanSize(int position) {
            return (isHeaderPosition(position) || isFooterPosition(position) || (isSpecialItem(position - getShownHeaderCount()))) ? mSpanSize : 1;
        }
    }

    /**
     * Receives ClickViewHolder.position, not the adapter position.
     */
    public interface OnItemTouchListener {

        public void onClickListener(int position);

        public void onLongClickListener(int position);

    }

    /**
     * An inner class, so it reads the outer view's header and footer lists and flags directly;
     * changing them changes its counts at once.
     */
    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecyclerView.Adapter mInternalAdapter;

        public AutoLoadAdapter(RecyclerView.Adapter adapter) {
            this.mInternalAdapter = adapter;
        }

        public void setHeaderEnable(boolean isEnable) {
            mIsHeaderEnable = isEnable;
        }

        /**
         * Example: 2 headers, 10 rows and 1 footer give 13; with headers off they give 11, and
         * with footers off as well they give 10.
         */
        @Override
        public int getItemCount() {
            int count = mInternalAdapter.getItemCount();
            if (mIsHeaderEnable) {
                count += mHeaderCount;
            }
            if (mIsFooterEnable) {
                count += mFooterCount;
            }
            return count;
        }

        /**
         * Example with 2 headers and 10 rows: positions 0 and 1 are headers, positions 2 to 11 map
         * to inner rows 0 to 9, and everything after that is a footer. Special rows get type 2
         * instead of the inner adapter's own type.
         */
        @Override
        public int getItemViewType(int position) {
            if (mHeaderCount > 0 && position < mHeaderCount && mIsHeaderEnable) {
                return BLOCK_VIEW_TYPE_HEADER;
            } else if (position >= getShownHeaderCount() && position < getShownHeaderCount() + mInternalAdapter.getItemCount()) {
                int pos = position - getShownHeaderCount();
                return isSpecialItem(pos) ? BLOCK_VIEW_TYPE_SPECIAL : mInternalAdapter.getItemViewType(pos);
            } else {
                return BLOCK_VIEW_TYPE_FOOTER;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each header or footer row gets a layout of its own: one view cannot sit in two rows.
            if (viewType == BLOCK_VIEW_TYPE_HEADER) {
                // Nulling the field makes getHeaderLayout build a new container.
                headerLayout = null;
                return new HeaderViewHolder(getHeaderLayout(mLayoutManagerType));
            } else if (viewType == BLOCK_VIEW_TYPE_FOOTER) {
                footerLayout = null;
                return new FooterViewHolder(getFooterLayout(mLayoutManagerType));
            } else {
                return mInternalAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        /**
         * These hold the holder bound most recently and are assigned only in onBindViewHolder.
         */
        private HeaderViewHolder headerHolder;

        private FooterViewHolder footerHolder;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                headerHolder = (HeaderViewHolder) holder;
                // In staggered mode a header covers every span; the cast below relies on the
                // container having been given staggered params.
                if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    if (!(headerHolder.contentLayout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        headerHolder.contentLayout.setLayoutParams(params);
                    }
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) headerHolder.itemView.getLayoutParams();
                    p.setFullSpan(true);
                }
                // Each header view is tagged with its position and added only while no child
                // carries that tag, so rebinding never adds it twice. It leaves the row that showed
                // it before, and the row drops the header it showed. Any tag already on the view is
                // overwritten.
                if (headerHolder.contentLayout.findViewWithTag(position) == null && mHeaderList.size() > 0 && position >= 0 && position < mHeaderList.size()) {
                    // Header rows come first, so the adapter position is also the index into
                    // mHeaderList.
                    if (mHeaderList.get(position).getParent() != null) {
                        ((ViewGroup) mHeaderList.get(position).getParent()).removeView(mHeaderList.get(position));
                    }
                    headerHolder.contentLayout.removeAllViews();
                    mHeaderList.get(position).setTag(position);
                    headerHolder.contentLayout.addView(mHeaderList.get(position));
                }
            } else if (holder instanceof FooterViewHolder) {
                footerHolder = (FooterViewHolder) holder;
                if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    if (!(footerHolder.contentLayout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        footerHolder.contentLayout.setLayoutParams(params);
                    }
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) footerHolder.itemView.getLayoutParams();
                    p.setFullSpan(true);
                }
                // Example: 2 shown headers and 10 rows map adapter position 12 to footer index 0.
                int footerPos = position - mInternalAdapter.getItemCount() - getShownHeaderCount();
                if (footerHolder.contentLayout.findViewWithTag(footerPos) == null && mFooterList.size() > 0 && footerPos >= 0 && footerPos < mFooterList.size()) {
                    if (mFooterList.get(footerPos).getParent() != null) {
                        ((ViewGroup) mFooterList.get(footerPos).getParent()).removeView(mFooterList.get(footerPos));
                    }
                    footerHolder.contentLayout.removeAllViews();
                    mFooterList.get(footerPos).setTag(footerPos);
                    footerHolder.contentLayout.addView(mFooterList.get(footerPos));
                }
            } else {
                // Special rows in a staggered layout are given full span here, since staggered
                // layouts do not use the span lookup.
                if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered && isSpecialItem(position - getShownHeaderCount())) {
                    if (!(holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, holder.itemView.getHeight());
                        holder.itemView.setLayoutParams(params);
                    }
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    p.setFullSpan(true);
                }
                // The inner adapter is bound with its own numbering, shifted down by the shown
                // header count.
                mInternalAdapter.onBindViewHolder(holder, position - getShownHeaderCount());
            }
        }
        
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout contentLayout;

            public HeaderViewHolder(View view) {
                super(view);
                // The view must be a LinearLayout; getHeaderLayout always supplies one.
                contentLayout = (LinearLayout) view;
            }

        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout contentLayout;

            public FooterViewHolder(View view) {
                super(view);
                // Same cast as the header holder; getFooterLayout supplies the LinearLayout.
                contentLayout = (LinearLayout) view;
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Only the inner adapter's own rows are passed on to it for recycling.
            if (!(holder instanceof HeaderViewHolder) && !(holder instanceof FooterViewHolder)
                    && mInternalAdapter != null) {
                mInternalAdapter.onViewRecycled(holder);
            }
        }
    }

    /**
     * Called from onScrolled once per load, until the loading guard is cleared.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface LocationChangeListener {
        /**
         * Receives the previously stored first visible position and the new one.
         */
        void onChanged(int from, int to);
    }

    public interface OnScrollStateChangeListener {
        void onScrollStateChange(RecyclerView rv, int scrollState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Adds nothing to RecyclerView's own interception.
        return super.onInterceptTouchEvent(ev);
    }

    public View getHeadView() {
        // Returns the first header added, or null when there are none.
        return (mHeaderList == null || mHeaderList.size() <= 0) ? null : mHeaderList.get(0);
    }
}
