/*
 * Fills one encyclopedia card of the knowledge feed from a KnowledgeFeedBean.Block and connects it
 * to the presenter. bindData copies the title, the abstract and an optional source into the
 * layout. It installs a click listener that opens the block's url and reports a click event, and
 * it reports an exposure event the first time the block is bound. The presenter supplies the
 * Activity and the book id, and the click and exposure paths both cope with it being null or
 * detached.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBaikeLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

public class KnowledgeBaikeHolder extends BaseHolder<KnowledgeFeedBean.Block, KnowledgeBaikeLayout> {

    /**
     * Kept for the holder's lifetime and may be null; each use below checks it before reading from
     * it.
     */
    KnowledgePresenter presenter;

    public KnowledgeBaikeHolder(KnowledgePresenter presenter, KnowledgeBaikeLayout view) {
        super(view);
        this.presenter = presenter;
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    @Override
    public void bindData(final KnowledgeFeedBean.Block block, final int position) {
        if (block != null && view != null) {
            view.mTitleLayout.mTitle.setText(block.title);
            view.mBaikeContent.setText(block.abs);

            // A null or empty source hides the label. Setting VISIBLE again is needed because a
            // recycled view may come from a block that hid it.
            if (TextUtils.isEmpty(block.from)) {
                view.mBaikeSource.setVisibility(View.GONE);
            } else {
                view.mBaikeSource.setVisibility(View.VISIBLE);
                view.mBaikeSource.setText(block.from);
            }

            // Each bind replaces the previous listener, so a recycled card opens the block it now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that PluginRely reports as quick repeats are ignored, so a double tap
                    // does not open the page twice.
                    if (!PluginRely.inQuickClick()) {
                        if (block != null && presenter != null && presenter.isViewAttached()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("hideRightIcon", true);
                            bundle.putBoolean("isFromKnowledge", true);
                            // The Activity comes from the presenter's view, so this runs only
                            // while isViewAttached holds.
                            PluginRely.startActivityOrFragmentForResult(
                                    presenter.getView().getActivity(),
                                    block.url, bundle, -1, true
                            );

                            EventMapData eventMapData = new EventMapData();
                            eventMapData.page_type = "Allseeing_Eye";
                            eventMapData.page_name = "全知之眼页";
                            eventMapData.page_key = presenter.getBookId();
                            eventMapData.cli_res_type = "more";
                            eventMapData.cli_res_name = "查看更多";
                            eventMapData.block_type = "baike";
                            eventMapData.block_name = "360百科";
                            eventMapData.station_uid = "S157361372542050";
                            EventReporter.clickEvent(eventMapData, false);
                        }
                    }
                }
            });


            // The isShow flag is stored on the Block. Scrolling the card away and back binds the
            // same Block again and sends no second exposure event.
            if (!block.isShow) {
                block.isShow = true;

                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "Allseeing_Eye";
                eventMapData.page_name = "全知之眼页";
                eventMapData.page_key = presenter != null ? presenter.getBookId() : "";
                eventMapData.cli_res_type = "expose";
                ArrayList<EventMapData.Block> blockList = new ArrayList<>();
                EventMapData.Block baikeBlock = new EventMapData.Block();
                baikeBlock.id = "";
                baikeBlock.name = "360百科";
                baikeBlock.type = "baike";
                // Position is zero-based and the report is one-based: position 0 is sent as "1".
                baikeBlock.pos = String.valueOf(position + 1);
                baikeBlock.res = new ArrayList<>();
                blockList.add(baikeBlock);
                eventMapData.blocks = blockList;
                eventMapData.station_uid = "S157361358167216";
                EventReporter.showEvent(eventMapData, false);
            }
        }
    }
}
