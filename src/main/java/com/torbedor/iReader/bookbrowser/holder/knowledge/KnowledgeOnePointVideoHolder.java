/*
 * Binds a knowledge feed block as a single article card in a KnowledgeOnePointVideoLayout: a
 * title, plus a cover image and a video icon when the block has a picture. A tap opens the block's
 * url through PluginRely with two boolean flags and logs an article click. The first bind of each
 * block also logs an exposure event.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeOnePointVideoLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.ImageLoadUtil;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

public class KnowledgeOnePointVideoHolder extends BaseHolder {
    /**
     * May be null; exposure events then carry an empty page_key, and taps do nothing.
     */
    KnowledgePresenter presenter;
    private KnowledgeOnePointVideoLayout videoLayout;
    public KnowledgeOnePointVideoHolder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;
    }

    @Override
    public void bindData(final HolderBean bean, final int position) {
        // instanceof is false for a null bean, so a null bean binds nothing.
        if (itemView != null && itemView instanceof KnowledgeOnePointVideoLayout && bean instanceof KnowledgeFeedBean.Block) {
            videoLayout = (KnowledgeOnePointVideoLayout) itemView;
            final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) bean;
            // Outside-data blocks get two title lines and other blocks get one. titleSpan is
            // preferred over the plain title whenever it is set.
            videoLayout.mTitle.setMaxLines(block.isOutSideData?2:1);
            videoLayout.mTitle.setText(block.titleSpan!=null?block.titleSpan:block.title);
            // An empty or null pic hides the image and the video icon together. A later bind with
            // a pic shows both again and loads the image.
            if (TextUtils.isEmpty(block.pic)) {
                videoLayout.mImage.setVisibility(View.GONE);
                videoLayout.mVideoIcon.setVisibility(View.GONE);
            } else {
                videoLayout.mImage.setVisibility(View.VISIBLE);
                videoLayout.mVideoIcon.setVisibility(View.VISIBLE);
                ImageLoadUtil.loadImageQuick(videoLayout.mImage, block.pic);
            }
            videoLayout.setOnClickListener(new ArticleClickListener(this, block, position));
            // Reported once per block object. The section entry uses a fixed label and position +
            // 1, and the single res entry is the article title.
            if (!block.isShow) {
                block.isShow = true;
                EventMapData data = new EventMapData();
                data.page_type = "Allseeing_Eye";
                data.page_name = "全知之眼页";
                data.page_key = presenter != null ? presenter.getBookId() : "";
                data.cli_res_type = "expose";
                ArrayList<EventMapData.Block> blocks = new ArrayList<>();
                EventMapData.Block block1 = new EventMapData.Block();
                block1.name = "文章板块";
                block1.type = "artc";
                block1.pos = String.valueOf(position + 1);
                ArrayList<EventMapData.Block> resList = new ArrayList<>();
                EventMapData.Block block2 = new EventMapData.Block();
                block2.name = block.title;
                block2.type = "artc";
                resList.add(block2);
                block1.res = resList;
                blocks.add(block1);
                data.blocks = blocks;
                data.station_uid = "S156523172463568";
                EventReporter.showEvent(data);
            }
        }
    }

    /**
     * Captures the block and the bind-time position, and reads holder.presenter only when tapped.
     */
    private static class ArticleClickListener implements View.OnClickListener {
        final KnowledgeOnePointVideoHolder holder;

        final KnowledgeFeedBean.Block block;

        final int position;

        ArticleClickListener(KnowledgeOnePointVideoHolder holder, KnowledgeFeedBean.Block block, int position) {
            this.holder = holder;
            this.block = block;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (PluginRely.inQuickClick())
                return; 
            // Requires an attached presenter view and a non-empty url. The activity comes from
            // presenter.getView() at tap time.
            if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && !TextUtils.isEmpty(this.block.url)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideRightIcon", true);
                bundle.putBoolean("isFromKnowledge", true);
                // The bundle flags are handed to the opened page, with request code -1.
                PluginRely.startActivityOrFragmentForResult(this.holder.presenter.getView().getActivity(), this.block.url, bundle, -1, true);
                EventMapData data = new EventMapData();
                data.page_type = "Allseeing_Eye";
                data.page_name = "全知之眼页";
                data.page_key = this.holder.presenter.getBookId();
                data.cli_res_type = "article";
                data.cli_res_name = this.block.title;
                // The click position is 1-based; for example, adapter position 2 is reported as
                // "3".
                data.cli_res_pos = String.valueOf(this.position + 1);
                data.block_type = "artc";
                data.block_name = this.block.title;
                data.station_uid = "S156523185363356";
                EventReporter.clickEvent(data);
            } 
        }
    }
}
