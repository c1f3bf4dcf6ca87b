/*
 * Builds the end-of-chapter book recommendation card for the reading page entirely in code: a
 * title strip with a change-book button, a cover and info block, a scrollable first-chapter
 * preview or a loading message, and a row with add-to-shelf and read buttons. initView creates the
 * whole view tree once, from every constructor, and wires the click listeners. Book data comes
 * from the RecommendBookManager singleton: updateViewData reads it in bindViewData, then
 * setBgColor repaints text and borders with the reader's RenderConfig colors. When the chapter
 * text is missing, a single shared ErrorRunnable is posted with a delay and removed once text
 * arrives. Shelf adds, book opening, toasts and analytics all go through PluginRely, and analytics
 * payloads are built in setSensorData and sent on a worker thread.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.RankBookDetail;
import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页章节尾的推荐书籍视图
 */
public class RecommendBookView extends RelativeLayout implements IPluginView {


    /**
     * Set only in initView when the context is non-null; on a null context every child view field
     * below also stays null, which is why later methods null-check them.
     */
    Context mContext;
    /**
     * Current book, replaced on every bindViewData call from the manager; null before the first
     * bind or after a failed one, and the add-to-shelf click reads it at click time.
     */
    RankBookDetail.BodyEntity mBookDetailInfo;
    private RelativeLayout rootView;//根布局
    /**
     * Rebuilt on every setBgColor call rather than reused.
     */
    private Drawable bgDrawable;
    private TextView mRecommendTitle;//标题
    private ImageView mChangeNext;//换一换
    private MultiShapeView mBookPic;
    private TextView mBookTitle;
    private TextView mBookAuthor;
    private TextView mBookDesc;
    private TextView mBookScore;
    /**
     * Its public content and title text views are read directly in bindViewData and setBgColor.
     */
    private CardBookDetailLayout mChapterContentView;//章节详情
    private TextView mEmptyView;//空页面
    private TextView mAddBookShelf;//加入书架按钮
    private TextView mReadTextView;//阅读按钮
    private TextView mReadPopular;//在读人数描述
    /**
     * Hosts the chapter preview; starts GONE and is shown only once the bound book has
     * first-chapter text.
     */
    NestedScrollView mScrollView;
    private View borderView;
    private final ErrorRunnable mErrorRunnable = new ErrorRunnable();//加载超时提示，每次绑定共用一个以便移除

    /**
     * Every constructor ends in init, so the full child tree and listeners exist as soon as any
     * constructor returns.
     */
    public RecommendBookView(Context context) {
        super(context);
        init(context);
    }

    public RecommendBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initView(context);
    }

    /**
     * 初始化视图
     */
    private void initView(Context context) {
        // Returning here skips building the views and setting the listeners, leaving all view
        // fields null.
        if (context == null) {
            return;
        }
        this.mContext = context;
        this.setGravity(Gravity.CENTER);
        // Integer division runs before the multiply, so the card height is three quarters of the
        // display height rounded down, e.g. 2340 / 4 = 585, then 585 * 3 = 1755 px.
        int bottomSpace = DeviceInfor.DisplayHeight() / 4 * 3;
        rootView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, bottomSpace);
        // 12dp gap on each side between the card and this view's edges.
        rootLayoutParams.leftMargin = AppUtils.dipToPixel2(12);
        rootLayoutParams.rightMargin = AppUtils.dipToPixel2(12);
        rootView.setLayoutParams(rootLayoutParams);
        // Its rounded 1dp stroke in the reader font color is applied later, in setBgColor.
        borderView = new View(mContext);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        para.leftMargin = AppUtils.dipToPixel2(9);
        para.rightMargin = AppUtils.dipToPixel2(9);
        para.topMargin = AppUtils.dipToPixel2(9);
        para.bottomMargin = AppUtils.dipToPixel2(9);

        // Pinned to the top right, 9dp from the top and 33dp from the right; its click handler is
        // set at the end of initView.
        mChangeNext = new ImageView(mContext);
        mChangeNext.setId(R.id.recommend_change_next);
        mChangeNext.setImageResource(R.drawable.ic_change_next_book);
        RelativeLayout.LayoutParams changeNextPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        changeNextPara.topMargin = AppUtils.dipToPixel2(9);
        changeNextPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        changeNextPara.rightMargin = AppUtils.dipToPixel2(33);
        rootView.addView(mChangeNext, changeNextPara);
        // setAlpha applies to the whole strip, including the title text added as its child, so
        // both the heart background and the text are drawn at half opacity.
        RelativeLayout rt = new RelativeLayout(mContext);
        rt.setBackgroundResource(R.drawable.ic_new_commend_heart);
        rt.setAlpha(0.5f);
        rt.setGravity(Gravity.CENTER);
        mRecommendTitle = new TextView(mContext);
        mRecommendTitle.setTextSize(14);
        // The fixed dark color set below is replaced by the reader font color when setBgColor
        // finds a RenderConfig.
        mRecommendTitle.setText("章尾好书推荐");

        mRecommendTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mRecommendTitle.setTextColor(getResources().getColor(R.color.color_222222));
        RelativeLayout.LayoutParams paraTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paraTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        rt.addView(mRecommendTitle, paraTitle);
        // The strip is 240dp wide, centered horizontally and 36dp below the card top.
        RelativeLayout.LayoutParams linearLayoutPara = new RelativeLayout.LayoutParams(AppUtils.dipToPixel2(240),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutPara.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearLayoutPara.topMargin = AppUtils.dipToPixel2(36);
        rootView.addView(rt, linearLayoutPara);
        // Added after the change button and the title strip, so it is drawn above them, since
        // children draw in the order they were added.
        rootView.addView(borderView);
        // 87dp tall block with 12dp above and below, holding the cover and text column.
        RelativeLayout topView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils
                .dipToPixel2(87));
        topLayoutParams.topMargin = AppUtils.dipToPixel2(12);
        topLayoutParams.bottomMargin = AppUtils.dipToPixel2(12);
        // This only works because mChangeNext got its id above, before this rule reads it.
        topLayoutParams.addRule(RelativeLayout.BELOW, mChangeNext.getId());
        topView.setLayoutParams(topLayoutParams);
        // 书籍详情
        LinearLayout bookInfoLinearLayout = new LinearLayout(mContext);
        bookInfoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams bookInfoLinearLayoutPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, AppUtils.dipToPixel2(93));
        bookInfoLinearLayoutPara.leftMargin = AppUtils.dipToPixel2(20);
        bookInfoLinearLayoutPara.rightMargin = AppUtils.dipToPixel2(20);
        bookInfoLinearLayoutPara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        //书籍封面
        LinearLayout.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPixel2(70),
                AppUtils.dipToPixel2(85));
        mBookPic = new MultiShapeView(mContext);

        mBookPic.setRoundRadius(AppUtils.dipToPixel2(8));
        picLayoutParams.rightMargin = AppUtils.dipToPixel2(12);
        mBookPic.setScaleType(ImageView.ScaleType.CENTER);
        mBookPic.setLayoutParams(picLayoutParams);

        // Vertical stack, top to bottom: title, author, description and score row, then reader
        // count.
        LinearLayout bookInfoLayout = new LinearLayout(mContext);
        bookInfoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams bookTitlePara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBookTitle = new TextView(mContext);
        mBookTitle.setTextSize(16);
        mBookTitle.setMaxLines(1);
        mBookTitle.setEllipsize(TextUtils.TruncateAt.END);
        mBookTitle.setTextColor(mContext.getResources().getColor(R.color.color_181A22));
        mBookTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams bookAuthorPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bookAuthorPara.topMargin = AppUtils.dipToPixel2(2);
        mBookAuthor = new TextView(mContext);
        mBookAuthor.setTextColor(mContext.getResources().getColor(R.color.color_59181A22));
        mBookAuthor.setTextSize(12);
        mBookAuthor.setMaxLines(1);
        mBookAuthor.setEllipsize(TextUtils.TruncateAt.END);
        // One row with the description pinned left and the score pinned right, both single-line.
        RelativeLayout bookDescLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        authorParams.rightMargin = AppUtils.dipToPixel2(16);
        authorParams.topMargin = AppUtils.dipToPixel2(5);

        mBookDesc = new TextView(mContext);
        mBookDesc.setTextColor(mContext.getResources().getColor(R.color.color_59181A22));
        mBookDesc.setTextSize(12);
        mBookDesc.setMaxLines(1);
        mBookDesc.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams bookDescPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bookDescPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mBookScore = new TextView(mContext);
        mBookScore.setTextSize(14);
        mBookScore.setTextColor(mContext.getResources().getColor(R.color.color_FFFF6F2D));
        RelativeLayout.LayoutParams bookScorPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bookScorPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bookDescLayout.addView(mBookDesc, bookDescPara);
        bookDescLayout.addView(mBookScore, bookScorPara);
        // Shown or hidden per book in bindViewData depending on whether popularity is set.
        mReadPopular = new TextView(mContext);
        mReadPopular.setTextSize(14);
        mReadPopular.setTextColor(mContext.getResources().getColor(R.color.color_FFFF6F2D));
        LinearLayout.LayoutParams popularParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popularParams.topMargin = AppUtils.dipToPixel2(5);
        bookInfoLayout.addView(mBookTitle, bookTitlePara);
        bookInfoLayout.addView(mBookAuthor, bookAuthorPara);
        bookInfoLayout.addView(bookDescLayout, authorParams);
        bookInfoLayout.addView(mReadPopular, popularParams);
        bookInfoLinearLayout.addView(mBookPic);
        bookInfoLinearLayout.addView(bookInfoLayout);
        topView.addView(bookInfoLinearLayout, bookInfoLinearLayoutPara);
        // The id must be set before topView.getId() is read for the BELOW rules below.
        topView.setId(R.id.recommend_top_id);
        rootView.addView(topView);
        // Holds the chapter scroll view and the empty-state text stacked vertically; bindViewData
        // keeps exactly one of them visible.
        LinearLayout contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        //章尾数据展示布局
        mChapterContentView = new CardBookDetailLayout(mContext);
        LinearLayout.LayoutParams pagerContentPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mChapterContentView.setLayoutParams(pagerContentPara);
        //ScrollView布局引用
        mScrollView = new NestedScrollView(mContext);
        LinearLayout.LayoutParams scrollViewPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(scrollViewPara);

        mScrollView.setId(R.id.exit_stay_scroll_view);
        mScrollView.addView(mChapterContentView);
        mChapterContentView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        contentLayout.addView(mScrollView);
        // mScrollView and mEmptyView share the same scrollViewPara instance, so any later change
        // to it applies to both views.
        mEmptyView = new TextView(mContext);
        scrollViewPara.gravity = Gravity.CENTER;
        mEmptyView.setLayoutParams(scrollViewPara);
        scrollViewPara.gravity = Gravity.CENTER;
        mEmptyView.setGravity(Gravity.CENTER);
        // Initial text; bindViewData resets it, and ErrorRunnable or the offline branch replace
        // it.
        mEmptyView.setText("正在加载中...");
        mEmptyView.setTextColor(mContext.getResources().getColor(R.color.color_D957595B));
        mEmptyView.setTextSize(14);
        contentLayout.addView(mEmptyView);


        RelativeLayout.LayoutParams scrollViewPara2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        // This relies on topView having had its id set above. A BELOW rule that points to a view
        // with no id would not place the content under the top block.
        scrollViewPara2.addRule(RelativeLayout.BELOW, topView.getId());
        // The button row is 32dp tall with a 24dp bottom margin, 56dp in total, so a 64dp bottom
        // margin keeps the preview 8dp clear of it.
        scrollViewPara2.bottomMargin = AppUtils.dipToPixel2(64);
        scrollViewPara2.addRule(RelativeLayout.BELOW, topView.getId());
        rootView.addView(contentLayout, scrollViewPara2);
        // Bottom row: each button has width 0 and weight 1, so the two split the row width equally
        // after their 36dp outer and 10dp inner margins.
        LinearLayout wanInfoContentLayout = new LinearLayout(mContext);
        wanInfoContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        wanInfoContentLayout.setGravity(Gravity.CENTER);
        mAddBookShelf = new TextView(mContext);
        mAddBookShelf.setText("加入书架");
        mAddBookShelf.setGravity(Gravity.CENTER);
        mAddBookShelf.setTextColor(mContext.getResources().getColor(R.color.color_F97A29));
        // Uses the static overload, which fills the shape with the given color besides setting the
        // stroke.
        Drawable drawable = getShapeRoundBg(-1, -1, AppUtils.dipToPixel2(18), Color.parseColor("#E9E7E6"));
        LinearLayout.LayoutParams addBookShelfLayoutParams3 = new LinearLayout.LayoutParams(0,
                AppUtils.dipToPixel2(32), 1.0f);
        addBookShelfLayoutParams3.leftMargin = AppUtils.dipToPixel2(36);
        addBookShelfLayoutParams3.rightMargin = AppUtils.dipToPixel2(10);
        mAddBookShelf.setBackgroundDrawable(drawable);
        wanInfoContentLayout.addView(mAddBookShelf, addBookShelfLayoutParams3);
        //去阅读按钮
        mReadTextView = new TextView(mContext);
        // Gradient background from the first color on the left to the second on the right, with
        // 23dp corners.
        this.setButtonBg(mReadTextView, Color.parseColor("#FF6F2D"), Color.parseColor("#FEAF46"), false);
        mReadTextView.setText("去阅读");
        mReadTextView.setTextColor(Color.WHITE);
        mReadTextView.setGravity(Gravity.CENTER);
        mReadTextView.setPressed(true);
        LinearLayout.LayoutParams statusLayoutParams3 = new LinearLayout.LayoutParams(0,
                AppUtils.dipToPixel2(32), 1.0f);
        statusLayoutParams3.rightMargin = AppUtils.dipToPixel2(36);
        statusLayoutParams3.leftMargin = AppUtils.dipToPixel2(10);
        wanInfoContentLayout.addView(mReadTextView, statusLayoutParams3);

        RelativeLayout.LayoutParams wanInfoContentLayoutPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wanInfoContentLayoutPara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wanInfoContentLayoutPara.bottomMargin = AppUtils.dipToPixel2(24);
        rootView.addView(wanInfoContentLayout, wanInfoContentLayoutPara);
        // Applies the reader colors before the first layout; updateViewData calls it again after
        // each bind.
        setBgColor();
        this.addView(rootView);
        // Taps before any successful bind are ignored, because mBookDetailInfo is still null.
        mAddBookShelf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //书籍信息未绑定时不处理
                if (mBookDetailInfo == null) {
                    return;
                }
                //点击加入书架
                PluginRely.addBookToShelfAsyn(mBookDetailInfo.getId(), new PluginRely.IPluginHttpListener() {

                    @Override
                    public <T> void onHttpEvent(int eventId, Object data, Object... params) {
                        // The task is taken from the first extra param only when it is a
                        // PluginAccessHttpTask; otherwise it is null and the path check below
                        // fails.
                        PluginRely.PluginAccessHttpTask task = params != null && params.length > 0
                                && params[0] instanceof PluginRely.PluginAccessHttpTask ? (PluginRely.PluginAccessHttpTask) params[0] : null;
                        // Errors and cancels end silently, with no toast.
                        if (eventId == PluginRely.PluginAccessHttpTask.ERROR ||
                                eventId == PluginRely.PluginAccessHttpTask.CANCELD) {
                            return;
                        }
                        // Only String payloads are handled. A reply to the add-to-shelf path is
                        // parsed as JSON: code 0 marks the book as added, while a bad JSON body
                        // leaves jobject null and shows the failure toast. A reply with no task or
                        // a different path shows the no-network toast.
                        if (data instanceof String) {
                            if (task != null && task.mInfo != null && task.mInfo.mRequestMethod != null && task.mInfo
                                    .mRequestMethod.equals(PluginRely.PATH_BOOK_OPERATION_ADD)) {
                                String resultData = (String) data;
                                JSONObject jobject = null;
                                try {
                                    jobject = new JSONObject(resultData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (jobject != null && jobject.optInt("code") == 0) {
                                    notifyViewState();
                                } else {
                                    PluginRely.showToast("添加失败");
                                }
                            } else {
                                PluginRely.showToast(PluginRely.NO_NET);
                            }
                        }

                    }

                    // Progress reports are ignored.
                    public void onPgoress(long completedSize, long totalSize) {
                    }
                });
            }
        });
        // Logs the change event and asks the manager for a new book; this listener does not
        // rebind, so the new data shows only when updateViewData next runs.
        mChangeNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginRely.setEvent("27", "换一换", "插页");
                RecommendBookManager.getInstance().refreshBookData();
            }
        });
        // Setting any click listener makes rootView clickable, so taps anywhere inside the card
        // stop here instead of reaching the parent.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//消费点击事件，不传递给父布局
            }
        });
    }

    /**
     * The IPluginView lifecycle callbacks are no-ops here, and transact below always returns null.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public Bundle transact(Bundle bundle, BackCallable callback) {
        return null;
    }

    /**
     * Touch-down coordinates saved by onInterceptTouchEvent and compared against each later move
     * event.
     */
    private float startX = 0;
    private float startY = 0;

    /**
     * 竖直方向滑动时禁止父布局拦截，解决上下滑动与左右滑动的冲突
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On a move whose vertical distance beats the horizontal one, the parent is told not to
        // intercept and this view declines to intercept too, so the scroll view gets the gesture.
        // E.g. down at (100,100), move to (110,160): dx 10, dy 60, so it counts as vertical. A
        // tie, or a mostly horizontal move, falls through to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;

                if (Math.abs(dy) > Math.abs(dx)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    //刷新视图数据和颜色
    public void updateViewData() {
        bindViewData();
        setBgColor();
    }

    /**
     * 根据阅读页配置设置背景和文字颜色
     */
    private void setBgColor() {
        // With no RenderConfig nothing is changed, and the colors from initView stay.
        RenderConfig config = PluginRely.getRenderConfig();
        if (config != null) {
            // A new filled, rounded drawable with 11dp corners is created on every call.
            bgDrawable = getShapeRoundBg(0, 0, AppUtils.dipToPixel2(11), Color.parseColor("#03000000"));
            if (rootView != null) {
                rootView.setBackgroundDrawable(bgDrawable);
            }
            if (mBookAuthor != null) {
                mBookAuthor.setTextColor(config.getFontColor());
            }
            if (mBookDesc != null) {
                mBookDesc.setTextColor(config.getFontColor());
            }
            if (mBookTitle != null) {
                mBookTitle.setTextColor(config.getFontColor());
            }

            if (mChapterContentView != null) {
                mChapterContentView.content.setTextColor(config.getFontColor());
                mChapterContentView.title.setTextColor(config.getFontColor());
            }
            if (mRecommendTitle != null) {
                mRecommendTitle.setTextColor(config.getFontColor());
            }
            if (mEmptyView != null) {
                mEmptyView.setTextColor(config.getFontColor());
            }
            if (borderView != null) {
                // Uses the instance overload, which sets only a 1dp stroke in the font color with
                // no fill; the view is then drawn at 20% opacity.
                borderView.setBackgroundDrawable(getShapeRoundBg(AppUtils.dipToPixel2(1), config.getFontColor(), AppUtils.dipToPixel2(11)));
                borderView.setAlpha(0.2f);
            }
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible and the manager's getRequestData returns true, an
        // exposure event is logged for the bound book; with no book bound, setSensorData returns
        // without sending.
        if (visibility == VISIBLE) {
            if (RecommendBookManager.getInstance().getRequestData()) {
                get_pages_content(mBookDetailInfo);
            }
        }
    }

    /**
     * 绑定数据
     */
    private void bindViewData() {
        // Reads the current book from the singleton; on null a toast shows and the views keep
        // whatever they showed before, while the add-to-shelf click becomes a no-op.
        mBookDetailInfo = RecommendBookManager.getInstance().getRankBookDetailInfo();
        if (mBookDetailInfo == null) {
            PluginRely.showToast("内容出错");
            return;
        }
        LOG.E("章节尾页", "书的详细信息: " + mBookDetailInfo.toString());
        String id = mBookDetailInfo.getId();

        // The id is parsed with Integer.parseInt, so it must be numeric text here; the button
        // shows the already-added label and grey color when the book is on the shelf.
        if (!TextUtils.isEmpty(id) && mAddBookShelf != null) {

            if (PluginRely.isExistInBookshelf(Integer.parseInt(id))) {
                mAddBookShelf.setText(mContext.getString(R.string.add_bookshelf_already));
                mAddBookShelf.setTextColor(mContext.getResources().getColor(R.color.color_D957595B));
            } else {
                mAddBookShelf.setText(mContext.getString(R.string.add_bookshelf));
                mAddBookShelf.setTextColor(mContext.getResources().getColor(R.color.color_F97A29));
            }
        }
        // An empty name or author leaves the previous text in place instead of clearing it.
        if (!TextUtils.isEmpty(mBookDetailInfo.name) && mBookTitle != null) {
            mBookTitle.setText(mBookDetailInfo.name);
        }
        if (!TextUtils.isEmpty(mBookDetailInfo.author) && mBookAuthor != null) {
            mBookAuthor.setText(mBookDetailInfo.author);
        }
        String category = null;
        if (!TextUtils.isEmpty(mBookDetailInfo.getCategory())) { //分类
            category = mBookDetailInfo.getCategory();
        }
        String completeState = null;
        if (!TextUtils.isEmpty(mBookDetailInfo.getCompleteState())) { //是否完结
            completeState = mBookDetailInfo.getCompleteState();
        }
        String wordCount = null;
        if (!TextUtils.isEmpty(mBookDetailInfo.getWordCount())) { //字数
            wordCount = mBookDetailInfo.getWordCount();
        }

        // Parts are joined with "·" and empty parts are skipped. E.g. category 玄幻, state 完结, words
        // 100万字 gives 玄幻·完结·100万字; with no state it gives 玄幻·100万字; with only the word count it
        // gives 100万字; with nothing it gives an empty string.
        if (mBookDesc != null) {
            if (!TextUtils.isEmpty(completeState)) {
                mBookDesc.setText((TextUtils.isEmpty(category) ? completeState : category + "·" + completeState) + (TextUtils.isEmpty(wordCount) ? "" : "·" + wordCount));
            } else {
                mBookDesc.setText((TextUtils.isEmpty(category) ? "" : category) + (TextUtils.isEmpty(category) || TextUtils.isEmpty(wordCount) ? "" : "·") + (TextUtils.isEmpty(wordCount) ? "" : wordCount));
            }
        }

        if (mReadPopular != null) {
            // Popularity text that does not parse becomes 0. A count under 100 leaves the line
            // visible but empty, e.g. "85" gives "", while 100 and above shows the formatted count
            // plus 在读.
            if (!TextUtils.isEmpty(mBookDetailInfo.popularity)) {
                mReadPopular.setVisibility(VISIBLE);
                int readPopular = AppUtils.castToInt(mBookDetailInfo.getPopularity(), 0);
                String popularStr = readPopular >= 100 ? AppUtils.formatNumberNew(readPopular) + "在读" : "";
                mReadPopular.setText(popularStr);
            } else {
                mReadPopular.setVisibility(INVISIBLE);
            }
        }
        String iconUrl = mBookDetailInfo.getPic();

        if (mBookPic != null) {
            // Loads the cover, with the default cover drawable standing in while loading or on
            // failure, decoded as ARGB_4444.
            PluginRely.loadImage(mBookPic, iconUrl, 0, 0, R.drawable.cover_default_2, PluginRely.getDrawable(R.drawable.cover_default_2), Bitmap.Config.ARGB_4444);
        }

        // The URL is captured at bind time, and the listener is replaced on every bind, so the
        // read button always opens the most recently bound book.
        final String bookUrl = mBookDetailInfo.getUrl();
        if (mReadTextView != null) {
            mReadTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(bookUrl);
                    click_pages_content(mBookDetailInfo, "去阅读");
                }
            });
        }
        // All three exist only when initView ran to the end.
        if (mScrollView != null && mChapterContentView != null && mEmptyView != null) {
            ErrorRunnable runnable = mErrorRunnable;
            // No chapter text yet: show the loading text. When offline (net type -1), show a
            // network error and make the text tap-to-retry; the retry listener removes itself
            // after one tap. Otherwise, schedule the timeout message.
            if (mBookDetailInfo.getFirstChapter() == null) {
                mScrollView.setVisibility(View.GONE);
                mChapterContentView.setVisibility(View.GONE);
                mEmptyView.setText("正在加载中...");
                mEmptyView.setVisibility(VISIBLE);
                if (PluginRely.getNetType() == -1) {
                    PluginRely.showToast(R.string.tip_net_error);
                    mEmptyView.setText("网络异常");
                    mEmptyView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecommendBookManager.getInstance().refreshBookData();
                            mEmptyView.setOnClickListener(null);
                        }
                    });
                } else if (runnable != null) {
                    // After 10000 ms (10 s) without a bind that has chapter text, ErrorRunnable
                    // replaces the loading text.
                    APP.getCurrHandler().postDelayed(runnable, 10000);
                }
            } else {
                // Chapter text is present, so the preview replaces the empty-state text.
                mEmptyView.setVisibility(View.GONE);
                mScrollView.setVisibility(VISIBLE);
                mChapterContentView.setVisibility(VISIBLE);

                String title = mBookDetailInfo.getFirstTitle() + "\n";
                String recommendContent = mBookDetailInfo.getFirstChapter();
                // The title gets a "\n" appended, but the match is made on trimmed strings, so the
                // cut uses the trimmed title length and then drops one "\n" that follows it. For
                // example, title "第一章" and content "第一章\n正文" leave "正文", and content "第一章"
                // leaves "". If the content does not start with the title, neither text view is
                // updated.
                if (!TextUtils.isEmpty(recommendContent) && recommendContent.trim().startsWith
                        (title.trim()) && mChapterContentView != null && mChapterContentView.content != null) {
                    String content = recommendContent.trim().substring(title.trim().length());
                    mChapterContentView.content.setText(content.startsWith("\n") ? content.substring(1) : content);
                    if (mChapterContentView.title != null) {
                        // The title is shown with its appended trailing newline.
                        mChapterContentView.title.setText(title);
                    }
                }

                if (runnable != null) {
                    // removeCallbacks drops every pending post of this shared runnable, including
                    // ones from earlier binds, so a stale timeout cannot later overwrite the
                    // hidden empty view's text.
                    APP.getCurrHandler().removeCallbacks(runnable);
                }
            }
        }

    }

    /**
     * 加入书架成功后更新按钮状态
     */
    public void notifyViewState() {
        // Called after a successful add-to-shelf reply; shows a toast and switches the button to
        // the grey already-added label.
        if (mAddBookShelf != null) {
            APP.showToast("成功加入书架");
            mAddBookShelf.setText(getContext().getString(R.string.add_bookshelf_already));
            mAddBookShelf.setTextColor(mContext.getResources().getColor(R.color.color_D957595B));
        }
    }


    /**
     * Logs a button-click event for the given book and label; the read button passes 去阅读.
     */
    final void click_pages_content(RankBookDetail.BodyEntity bookDetailInfo, String textTitle) {
        setSensorData(bookDetailInfo, textTitle, "button", "click_pages_content", "1011");

    }

    /**
     * Logs an exposure event for the recommended book block; it is called when the window becomes
     * visible.
     */
    private void get_pages_content(RankBookDetail.BodyEntity bookDetailInfo) {
        setSensorData(bookDetailInfo, "好书推荐", "book", "get_pages_content", "1010");
    }

    /**
     * A null book sends nothing, and the event is built only when the host API version reaches the
     * given threshold.
     */
    private void setSensorData(RankBookDetail.BodyEntity bookDetailInfo, String textTitle, String contentType, String eventName, String pointId) {
        if (bookDetailInfo == null) {
            return;
        }
        if (PluginRely.getAPIVersion() >= 7421000) {
            JSONObject sensorData = new JSONObject();
            try {
                sensorData.put("page", "插页");
                sensorData.put("pointId", pointId);
                sensorData.put("block", "插页");
                sensorData.put("position", "好书推荐");

                JSONArray contentsJsonArray = new JSONArray();
                JSONObject contentsJsonObject = new JSONObject();
                contentsJsonObject.put("content", textTitle);
                contentsJsonObject.put("content_id", TextUtils.isEmpty(bookDetailInfo.getId()) ? "none" : bookDetailInfo.getId());
                contentsJsonObject.put("content_number", "none");
                contentsJsonObject.put("content_type", contentType);
                contentsJsonArray.put(contentsJsonObject);

                // The contents array is stored as a JSON string rather than a nested array, e.g.
                // [{"content":"去阅读","content_id":"123",...}]; bookInfo below is stored the same
                // way.
                sensorData.put("contents", contentsJsonArray.toString());

                JSONArray bookInfoJsonArray = new JSONArray();
                JSONObject bookInfoJsonObject = new JSONObject();
                bookInfoJsonObject.put("book_id", bookDetailInfo.getId());
                bookInfoJsonObject.put("grade", "none");
                // Fields this view has no data for are sent as the literal text none.
                bookInfoJsonObject.put("state", TextUtils.isEmpty(bookDetailInfo.getCompleteState()) ? "none" : bookDetailInfo.getCompleteState());
                bookInfoJsonObject.put("popularity", bookDetailInfo.getPopularity());
                bookInfoJsonObject.put("reviews", "none");
                bookInfoJsonObject.put("is_hear", "none");
                bookInfoJsonObject.put("recommend", "none");
                bookInfoJsonObject.put("discount", "none");
                bookInfoJsonObject.put("price", "none");
                bookInfoJsonObject.put("discount_price", "none");
                bookInfoJsonArray.put(bookInfoJsonObject);
                sensorData.put("bookInfo", bookInfoJsonArray.toString());

                // Sending runs on a worker thread, and the JSON object is not changed after it is
                // handed over. A JSONException while building prints the trace and sends nothing.
                PluginRely.submitTaskOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginRely.initAccessSensorLog(eventName, sensorData);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据左右颜色绘制背景图
     */
    private void setButtonBg(TextView textView, int leftColor, int rightColor, boolean isLeft) {
        // The two colors become the start and end of a left-to-right gradient background.
        int[] colors = {leftColor, rightColor};//分别为开始颜色，结束颜色
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        bg.setCornerRadius(AppUtils.dipToPixel2(23));
        textView.setBackgroundDrawable(bg);

    }

    /**
     * 绘制带描边的圆角背景
     *
     * @param shadowLen 描边宽度
     * @param shadowR   描边颜色
     */
    public static Drawable getShapeRoundBg(int shadowLen, int shadowR, float radius, int argb) {
        // Static version: a rounded rectangle filled with argb and outlined with a stroke of width
        // shadowLen in color shadowR.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(argb);
        gradientDrawable.setStroke(shadowLen, shadowR);
        return gradientDrawable;
    }

    public Drawable getShapeRoundBg(int shadowLen, int shadowR, float radius) {
        // Same as the static version but with no fill color set, so only the stroke outline is
        // drawn.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(shadowLen, shadowR);
        return gradientDrawable;
    }


    /**
     * 打开书籍
     *
     * @param bookUrl 书籍地址
     */
    final void openBook(String bookUrl) {
        // An empty URL shows a failure toast and opens nothing; otherwise the host opens the book
        // tagged with the chapter-end source label.
        if (TextUtils.isEmpty(bookUrl)) {
            PluginRely.showToast("图书打开失败");
            return;
        }
        //去阅读
        PluginRely.openBook(bookUrl, "章尾推荐");
    }

    /**
     * Posted with a delay by bindViewData while chapter text is missing; it only changes the
     * empty-state text, leaving visibility and listeners as they are.
     */
    class ErrorRunnable implements Runnable {

        @Override
        public void run() {
            if (mEmptyView != null) {
                mEmptyView.setText("暂无内容");
            }
        }
    }
}
