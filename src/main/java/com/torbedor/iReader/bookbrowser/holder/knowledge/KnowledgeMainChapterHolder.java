/*
 * Binds a knowledge feed block into a KnowledgeMainChapterLayout. The layout shows a title, a
 * "more" link when count exceeds 2, and one KnowledgeChapterLayout per chapter with a two-line,
 * ellipsized body parsed from HTML. Chapter child views are kept and refilled when the container
 * already holds as many as there are chapters. An exposure event is sent once per block. A tap on
 * the card or the more link asks the presenter to load the block's url under the
 * intent_value_knowledge_chapter tag and logs a click event.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeChapterLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeMainChapterLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.bookbrowser.util.SpanTagHandler;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

public class KnowledgeMainChapterHolder extends BaseHolder {
    KnowledgePresenter presenter;
    private KnowledgeMainChapterLayout mainLayout;
    /**
     * Holds 16 dp in pixels, computed once; it is the top padding for every chapter after the
     * first.
     */
    private int chapterSpacing;
    public KnowledgeMainChapterHolder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;
        chapterSpacing = AppUtils.dipToPixel(itemView.getContext(), 16);
    }

    @Override
    public void bindData(final HolderBean bean, final int position) {
        // Nothing is bound unless the view is a KnowledgeMainChapterLayout and the bean is a
        // Block. No branch here hides the item.
        if (itemView != null && itemView instanceof KnowledgeMainChapterLayout && bean != null && bean instanceof KnowledgeFeedBean.Block) {
            final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) bean;
            mainLayout = (KnowledgeMainChapterLayout) itemView;
            mainLayout.mTitleLayout.mTitle.setText(block.title);
            if (block.count > 2) {
                mainLayout.mTitleLayout.mTitleMore.setVisibility(View.VISIBLE);
                mainLayout.mTitleLayout.mTitleMore.setText(itemView.getContext().getResources().getString(R.string.knowledge_more_info, block.count));
                mainLayout.mTitleLayout.mTitleMore.setOnClickListener(new MoreLinkClickListener(this, block, position));
            } else {
                // Clearing the listeners keeps a reused view from holding a listener made for an
                // earlier block. The chapter container's listener is cleared as well.
                mainLayout.mTitleLayout.mTitleMore.setVisibility(View.GONE);
                mainLayout.mTitleLayout.mTitleMore.setOnClickListener(null);
                mainLayout.mChapterLayout.setOnClickListener(null);
            }
            // The card listener is set on every bind, which replaces any earlier one.
            mainLayout.setOnClickListener(new CardClickListener(this, block, position));
            // Chapters are bound only while a presenter exists and its view is attached; otherwise
            // the container keeps its previous children and their content.
            if (block.chapters != null && presenter != null && presenter.isViewAttached()) {
                int count = block.chapters.size();
                // chapter views are rebuilt only when their number changed, otherwise reused
                boolean needAdd = false;
                if (count != mainLayout.mChapterLayout.getChildCount()) {
                    needAdd = true;
                } else {
                    needAdd = false;
                }
                if (needAdd) {
                    mainLayout.mChapterLayout.removeAllViews();
                }
                KnowledgeChapterLayout chapter;
                for (int i = 0; i < count; i++) {
                    if (needAdd) {
                        chapter = new KnowledgeChapterLayout(itemView.getContext());
                        mainLayout.mChapterLayout.addView(chapter);
                    } else {
                        // Reuse casts child i directly, which relies on the container holding only
                        // KnowledgeChapterLayout children added by this loop.
                        chapter = (KnowledgeChapterLayout) mainLayout.mChapterLayout.getChildAt(i);
                    }
                    // The first chapter gets no top padding and later ones get chapterSpacing; for
                    // example, three chapters get 0, then 16 dp and 16 dp in pixels.
                    chapter.setPadding(0, i == 0 ? 0 : chapterSpacing, 0, 0);
                    KnowledgeFeedBean.Chapter ch = block.chapters.get(i);
                    // The parsed span is cached on the Chapter bean, so Html.fromHtml with
                    // SpanTagHandler runs once per chapter object rather than on every bind.
                    if (ch.cntSpan == null) {
                        ch.cntSpan = Html.fromHtml(ch.cnt, null, new SpanTagHandler());
                    }
                    chapter.mChapterContent.setMaxLines(2);
                    chapter.mChapterContent.setEllipsize(TextUtils.TruncateAt.END);
                    chapter.mChapterContent.setText(ch.cntSpan);
                    chapter.mChapterTitle.setText(ch.title);
                    // The current-chapter marker is hidden for every chapter in this block.
                    chapter.mReadCurChapView.setVisibility(View.GONE);
                }
            }
            // The exposure is sent once per block object, guarded by isShow on the bean.
            if (!block.isShow) {
                block.isShow = true;
                EventMapData data = new EventMapData();
                data.page_type = "Allseeing_Eye";
                data.page_name = "全知之眼页";
                data.page_key = presenter != null ? presenter.getBookId() : "";
                data.cli_res_type = "expose";
                ArrayList<EventMapData.Block> blocks = new ArrayList<>();
                EventMapData.Block block1 = new EventMapData.Block();
                block1.name = block.title;
                block1.type = "scene";
                block1.pos = String.valueOf(position+1);
                ArrayList<EventMapData.Block> resList = new ArrayList<>();
                // The single res entry carries the presenter's query as a "dig" item rather than
                // listing the chapters.
                EventMapData.Block block2 = new EventMapData.Block();
                block2.name = presenter.getQuery();
                block2.type = "dig";
                resList.add(block2);
                block1.res = resList;
                blocks.add(block1);
                data.blocks = blocks;
                data.station_uid = "S156522935349574";
                EventReporter.showEvent(data);
            }
        }
    }

    /**
     * Attached to the more link. It acts only with an attached presenter and a non-empty block
     * url, then logs a "more" click with the 1-based block position captured at bind time.
     */
    private static class MoreLinkClickListener implements View.OnClickListener {
        final KnowledgeMainChapterHolder holder;

        final KnowledgeFeedBean.Block block;

        final int position;

        MoreLinkClickListener(KnowledgeMainChapterHolder holder, KnowledgeFeedBean.Block block, int position) {
            this.holder = holder;
            this.block = block;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (PluginRely.inQuickClick())
                return; 
            if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && !TextUtils.isEmpty(this.block.url)) {
                this.holder.presenter.loadMoreUrl(this.block.url, "intent_value_knowledge_chapter");
                EventMapData data = new EventMapData();
                data.page_type = "Allseeing_Eye";
                data.page_name = "全知之眼页";
                data.page_key = this.holder.presenter.getBookId();
                data.cli_res_type = "more";
                data.cli_res_name = "查看更多";
                data.block_type = "scene";
                data.block_name = this.block.title;
                data.block_pos = String.valueOf(this.position + 1);
                data.station_uid = "S156523250277451";
                EventReporter.clickEvent(data);
            } 
        }
    }

    /**
     * Uses the same conditions and url load as the more link. The logged click is of type "dig",
     * named by presenter.getQuery() at tap time, with its own station id.
     */
    private static class CardClickListener implements View.OnClickListener {
        final KnowledgeMainChapterHolder holder;

        final KnowledgeFeedBean.Block block;

        final int position;

        CardClickListener(KnowledgeMainChapterHolder holder, KnowledgeFeedBean.Block block, int position) {
            this.holder = holder;
            this.block = block;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (PluginRely.inQuickClick())
                return; 
            if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && !TextUtils.isEmpty(this.block.url)) {
                this.holder.presenter.loadMoreUrl(this.block.url, "intent_value_knowledge_chapter");
                EventMapData data = new EventMapData();
                data.page_type = "Allseeing_Eye";
                data.page_name = "全知之眼页";
                data.page_key = this.holder.presenter.getBookId();
                data.cli_res_type = "dig";
                data.cli_res_name = this.holder.presenter.getQuery();
                data.block_type = "scene";
                data.block_name = this.block.title;
                data.block_pos = String.valueOf(this.position + 1);
                data.station_uid = "S156517589355857";
                EventReporter.clickEvent(data);
            } 
        }
    }
}
