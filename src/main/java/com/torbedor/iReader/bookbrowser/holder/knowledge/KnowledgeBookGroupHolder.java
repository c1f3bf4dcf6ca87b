/*
 * Binds a titled group of book covers to the grid inside a KnowledgeBookGroupLayout. bindData
 * skips anything that is not a Block on a group layout. It sets the title, and it shows a "more"
 * link when the block counts more than three books. It then fills the grid, reusing child views
 * when the book count matches and rebuilding them otherwise. Each cover opens its book's url, the
 * "more" link asks the presenter to load the block's url, and both report click events. An
 * exposure event listing every book is sent once per Block, and the bean's style type picks the
 * station id of each event.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookGroupLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookItemLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.bookbrowser.util.ImageLoadUtil;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

public class KnowledgeBookGroupHolder extends BaseHolder {

    KnowledgePresenter presenter;
    /**
     * Cast of itemView, assigned again on every bind that passes the type checks.
     */
    private KnowledgeBookGroupLayout groupLayout;

    public KnowledgeBookGroupHolder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    @Override
    public void bindData(final HolderBean holderBean, final int position) {
        // The holder extends a raw BaseHolder, so the bean and view types are checked here. On a
        // mismatch the view is left exactly as it was.
        if (holderBean == null || !(holderBean instanceof KnowledgeFeedBean.Block)
                || itemView == null || !(itemView instanceof KnowledgeBookGroupLayout)) {
            return;
        }

        final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) holderBean;

        groupLayout = (KnowledgeBookGroupLayout) itemView;
        groupLayout.mTitleLayout.mTitle.setText(block.title);

        // count is the block's own total, not bookInfo's size. With count 5 the link shows the
        // knowledge_more_info text formatted with 5; with count 3 or less it is hidden.
        if (block.count > 3) {
            groupLayout.mTitleLayout.mTitleMore.setVisibility(View.VISIBLE);
            groupLayout.mTitleLayout.mTitleMore.setText(itemView.getContext().getResources().getString
                    (R.string.knowledge_more_info, block.count));
            groupLayout.mTitleLayout.mTitleMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PluginRely.inQuickClick()) {
                        // Because of the url check, a block with an empty url still shows the
                        // link, but a tap on it does nothing.
                        if (presenter != null && presenter.isViewAttached() && !TextUtils.isEmpty(block.url)) {
                            presenter.loadMoreUrl(block.url, "intent_value_knowledge_book");

                            EventMapData eventMapData = new EventMapData();
                            eventMapData.page_type = "Allseeing_Eye";
                            eventMapData.page_name = "全知之眼页";
                            eventMapData.page_key = presenter.getBookId();
                            eventMapData.cli_res_type = "more";
                            eventMapData.cli_res_name = "查看更多";
                            eventMapData.block_type = "sec";
                            eventMapData.block_name = block.title;
                            eventMapData.block_id = String.valueOf(block.type);
                            // Style type 3 selects one station id and every other style selects
                            // the second one; book clicks and the exposure event below split the
                            // same way.
                            eventMapData.station_uid = (holderBean.getStyleType() == 3) ? "S156523438769858" : "S156523423085574";
                            EventReporter.clickEvent(eventMapData);
                        }
                    }
                }
            });
        } else {
            groupLayout.mTitleLayout.mTitleMore.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled view from carrying a previous block's
            // listener on the hidden link.
            groupLayout.mTitleLayout.mTitleMore.setOnClickListener(null);
        }

        // With no books or no attached presenter, the grid keeps whatever children it had and no
        // exposure is sent. isShow then stays false, so a later bind can still report.
        if (block.bookInfo != null && presenter != null && presenter.isViewAttached()) {
            final int size = block.bookInfo.size();
            // The rebuild depends on the count alone. Four old children and four books are reused;
            // four old children and three books are all removed and three new ones are created.
            boolean rebuild = size != groupLayout.mGridLayout.getChildCount();

            //是否需要重新构建布局
            if (rebuild) {
                groupLayout.mGridLayout.removeAllViews();
            }

            KnowledgeBookItemLayout bookItemLayout;
            for (int i = 0; i < size; i++) {

                if (rebuild) {
                    // New cells use the presenter's Activity as their context, which is why the
                    // presenter must be attached here.
                    bookItemLayout = new KnowledgeBookItemLayout(presenter.getView().getActivity());
                    groupLayout.mGridLayout.addView(bookItemLayout);
                } else {
                    // Reuse relies on every grid child having been created by the branch above, so
                    // each one is a KnowledgeBookItemLayout.
                    bookItemLayout = (KnowledgeBookItemLayout) groupLayout.mGridLayout.getChildAt(i);
                }

                final KnowledgeFeedBean.Book book = block.bookInfo.get(i);
                bookItemLayout.mBookName.setText(book.name);
                ImageLoadUtil.loadImageQuick(bookItemLayout.mBookView, book.pic, Bitmap.Config.RGB_565);

                // The listener captures this iteration's book, so each cell opens its own url even
                // after it is reused for another block.
                bookItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PluginRely.inQuickClick()) {
                            if (presenter != null && presenter.isViewAttached() && book != null) {
                                PluginRely.startActivityOrFragmentForResult(
                                        presenter.getView().getActivity(),
                                        book.url, null, -1, true
                                );

                                EventMapData eventMapData = new EventMapData();
                                eventMapData.page_type = "Allseeing_Eye";
                                eventMapData.page_name = "全知之眼页";
                                eventMapData.page_key = presenter.getBookId();
                                eventMapData.cli_res_type = "bk";
                                eventMapData.cli_res_id = book.id;
                                eventMapData.cli_res_name = book.name;
                                eventMapData.block_type = "sec";
                                eventMapData.block_name = block.title;
                                eventMapData.block_id = String.valueOf(block.type);
                                eventMapData.station_uid = (holderBean.getStyleType() == 3) ? "S156523034665210" : "S156522970384511";

                                EventReporter.clickEvent(eventMapData);
                            }
                        }
                    }
                });
            }

            if (!block.isShow) {
                block.isShow = true;

                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "Allseeing_Eye";
                eventMapData.page_name = "全知之眼页";
                eventMapData.page_key = presenter != null ? presenter.getBookId() : "";
                eventMapData.block_id = String.valueOf(block.type);
                eventMapData.cli_res_type = "expose";
                ArrayList<EventMapData.Block> blockList = new ArrayList<>();
                EventMapData.Block secBlock = new EventMapData.Block();
                secBlock.name = block.title;
                secBlock.type = "sec";
                secBlock.pos = String.valueOf(position + 1);
                ArrayList<EventMapData.Block> resList = new ArrayList<>();
                // Every book is listed with a one-based position: three books become res entries
                // "1", "2" and "3", nested under one sec block at position + 1.
                for (int i = 0; i < size; i++) {
                    KnowledgeFeedBean.Book item = block.bookInfo.get(i);
                    EventMapData.Block bookBlock = new EventMapData.Block();
                    bookBlock.id = item.id;
                    bookBlock.name = item.name;
                    bookBlock.type = "bk";
                    bookBlock.pos = String.valueOf(i + 1);
                    resList.add(bookBlock);
                }
                secBlock.res = resList;
                blockList.add(secBlock);
                eventMapData.blocks = blockList;
                eventMapData.station_uid = (holderBean.getStyleType() == 3) ? "S156523013598884" : "S156560622787913";
                EventReporter.showEvent(eventMapData);
            }
        }
    }
}
