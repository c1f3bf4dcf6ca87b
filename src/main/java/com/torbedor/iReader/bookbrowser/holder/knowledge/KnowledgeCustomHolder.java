/*
 * Binds a knowledge feed block into a custom row that has two modes: a title-only row with a
 * "more" icon when the block has no abstract, and a title-plus-abstract row when it has one,
 * either of which may also show a right-hand image. Binding sets the content area's visibility,
 * and both the click handler and the one-time exposure report later read that visibility back to
 * choose which analytics event to send. A click opens the block's url through the plugin layer.
 * The exposure report is sent only once per block bean, controlled by the bean's isShow flag.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeCustomLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.bookbrowser.util.ImageLoadUtil;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

/**
 * @ClassName: KnowledgeCustomHolder
 * @Description: 对应{@link KnowledgeCustomLayout}
 */
public class KnowledgeCustomHolder extends BaseHolder {
    KnowledgePresenter presenter;
    KnowledgeCustomLayout layout;
    /**
     * Pixel sizes converted from 24dp and 16dp in the constructor; bindData reads only
     * largePadding, as the title area's top and bottom padding in the title-only mode.
     */
    private int largePadding, smallPadding;

    public KnowledgeCustomHolder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;
        smallPadding = AppUtils.dipToPixel(itemView.getContext(), 16);
        largePadding = AppUtils.dipToPixel(itemView.getContext(), 24);
    }

    @Override
    public void bindData(HolderBean obj, final int position) {
        // Binding does nothing unless the item view is the custom layout and the bean is a feed
        // block, so the row keeps whatever content it showed before.
        if (itemView != null && itemView instanceof KnowledgeCustomLayout) {
            if (obj instanceof KnowledgeFeedBean.Block) {
                final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) obj;
                layout = (KnowledgeCustomLayout) itemView;
                // 外部数据标题最多两行，否则单行
                layout.mDictTitle.setMaxLines(block.isOutSideData ? 2 : 1);
                // A styled title span, when present, is shown instead of the plain title text.
                layout.mDictTitle.setText(block.titleSpan != null ? block.titleSpan : block.title);
                if (TextUtils.isEmpty(block.abs)) { // 没有摘要时只展示标题和更多图标
                    layout.mContentLayout.setVisibility(View.GONE);
                    layout.mIconMore.setVisibility(View.VISIBLE);
                    // The outer vertical padding is cleared and 24dp goes on the title area
                    // instead. The else branch undoes both changes, because a recycled row keeps
                    // the padding from its previous bind.
                    layout.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), 0);
                    // 标题layout上下padding变为24dp
                    layout.mTitleLayout.setPadding(layout.mTitleLayout.getPaddingLeft(), largePadding,
                            layout.mTitleLayout.getPaddingRight(), largePadding);
                } else {
                    // With an abstract, the outer top padding comes from the layout's shared
                    // constant and the title area's vertical padding is cleared.
                    layout.setPadding(layout.getPaddingLeft(), KnowledgeCustomLayout.mPaddingTB, layout.getPaddingRight(), 0);
                    layout.mTitleLayout.setPadding(layout.mTitleLayout.getPaddingLeft(), 0, layout.mTitleLayout.getPaddingRight(), 0);
                    layout.mContentLayout.setVisibility(View.VISIBLE);
                    layout.mDictContent.setText(block.absSpan != null ? block.absSpan : block.abs);
                    layout.mIconMore.setVisibility(View.GONE);
                }
                // An empty pic hides the image explicitly, so a recycled row cannot keep showing
                // the previous block's picture.
                if (TextUtils.isEmpty(block.pic)) {
                    layout.mRightImage.setVisibility(View.GONE);
                } else {
                    layout.mRightImage.setVisibility(View.VISIBLE);
                    ImageLoadUtil.loadImageQuick(layout.mRightImage, block.pic);
                }
                // A new listener is set on every bind and captures this bind's block and position.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A quick repeat click, a detached view, a null presenter or an empty url
                        // makes the click do nothing, and no event is reported.
                        if (!PluginRely.inQuickClick() && presenter != null && presenter.isViewAttached()
                                && !TextUtils.isEmpty(block.url)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("hideRightIcon", true);
                            bundle.putBoolean("isFromKnowledge", true);
                            PluginRely.startActivityOrFragmentForResult(presenter.getView().getActivity(),
                                    block.url, bundle, -1, true);
                            // A hidden content area means the title-only mode, which is reported
                            // as a button click carrying the current query as the search word.
                            // Otherwise the click is reported as an article click named by the
                            // block title.
                            if (layout.mContentLayout.getVisibility() != View.VISIBLE){
                                EventMapData dataMap = new EventMapData();
                                dataMap.page_type = "Allseeing_Eye";
                                dataMap.page_name = "全知之眼页";
                                dataMap.page_key = presenter.getBookId();
                                dataMap.cli_res_type = "btn";
                                dataMap.cli_res_name = "去百度搜索";
                                // Reported positions are one-based: adapter position 0 is sent as
                                // "1".
                                dataMap.cli_res_pos = String.valueOf(position + 1);
                                ArrayMap<String, String> ext = new ArrayMap<>();
                                ext.put("search_word", presenter.getQuery());
                                dataMap.ext = ext;
                                dataMap.station_uid = "S156739681459997";
                                EventReporter.clickEvent(dataMap);
                            } else {
                                EventMapData dataMap = new EventMapData();
                                dataMap.page_type = "Allseeing_Eye";
                                dataMap.page_name = "全知之眼页";
                                dataMap.page_key = presenter.getBookId();
                                dataMap.cli_res_type = "article";
                                dataMap.cli_res_name = block.title;
                                dataMap.cli_res_pos = String.valueOf(position + 1);
                                dataMap.block_type = "artc";
                                dataMap.block_name = block.title;
                                dataMap.station_uid = "S156523185363356";
                                EventReporter.clickEvent(dataMap);
                            }
                        }
                    }
                });
                // isShow is stored on the bean, not on the view, so rebinding the same block while
                // scrolling does not report its exposure again.
                if (block.isShow) {
                    return;
                }
                block.isShow = true;
                // The same visibility split as in the click handler picks between a button
                // exposure and an article exposure.
                if (layout.mContentLayout.getVisibility() != View.VISIBLE){
                    EventMapData dataMap = new EventMapData();
                    dataMap.page_type = "Allseeing_Eye";
                    dataMap.page_name = "全知之眼页";
                    // Unlike the click path, which first checks that presenter is non-null,
                    // exposure can run without a presenter and then sends an empty page key.
                    dataMap.page_key = presenter != null ? presenter.getBookId() : "";
                    dataMap.cli_res_type = "expose";
                    ArrayList<EventMapData.Block> blocks = new ArrayList<EventMapData.Block>();
                    EventMapData.Block block1 = new EventMapData.Block();
                    block1.name = "去百度搜索";
                    block1.type = "btn";
                    block1.pos = String.valueOf(position + 1);
                    blocks.add(block1);
                    dataMap.blocks = blocks;

                    // The search word extra is attached only when a presenter exists to supply the
                    // query.
                    if (presenter != null) {
                        ArrayMap<String, String> ext = new ArrayMap<>();
                        ext.put("search_word", presenter.getQuery());
                        dataMap.ext = ext;
                    }
                    dataMap.station_uid = "S156739664304199";
                    EventReporter.showEvent(dataMap);
                } else {
                    EventMapData dataMap = new EventMapData();
                    dataMap.page_type = "Allseeing_Eye";
                    dataMap.page_name = "全知之眼页";
                    dataMap.page_key = presenter != null ? presenter.getBookId() : "";
                    dataMap.cli_res_type = "expose";
                    ArrayList<EventMapData.Block> blocks = new ArrayList<>();
                    EventMapData.Block block2 = new EventMapData.Block();
                    block2.name = "文章板块";
                    block2.type = "artc";
                    block2.pos = String.valueOf(position + 1);
                    // An article exposure nests the block title as the only resource inside the
                    // single article block.
                    ArrayList<EventMapData.Block> res = new ArrayList<>();
                    EventMapData.Block block3 = new EventMapData.Block();
                    block3.name = block.title;
                    block3.type = "artc";
                    res.add(block3);
                    block2.res = res;
                    blocks.add(block2);
                    dataMap.blocks = blocks;
                    dataMap.station_uid = "S156523172463568";
                    EventReporter.showEvent(dataMap);
                }
            }

        }
    }
}
