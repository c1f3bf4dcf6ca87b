/*
 * Binds a knowledge feed block into a KnowledgeBookGroup3Layout. The layout shows a title, an
 * optional "more" link and up to two books, taken from the first two entries of bookInfo. The
 * first bind of each block sends an exposure event. A tap on the card or on the more link asks the
 * presenter to load the block's url and logs the same click event. The listeners are static nested
 * classes that keep the holder, block and bean from bind time and read holder.presenter only when
 * tapped.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.view.View;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookGroup3Layout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.ui.widget.BookView;
import com.torbedor.iReader.bookbrowser.util.ImageLoadUtil;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

public class KnowledgeDigBookV2Holder extends BaseHolder {
    /**
     * Supplies the book id for events and handles url loading. It may be null: exposure events
     * then carry an empty page_key, and taps do nothing.
     */
    KnowledgePresenter presenter;
    private KnowledgeBookGroup3Layout bookLayout;
    /**
     * Holds 20 dp converted to pixels once, at construction, from the item's context. It is used
     * only for the second book's top padding.
     */
    private int spacing;
    public KnowledgeDigBookV2Holder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;
        spacing  =AppUtils.dipToPixel(itemView.getContext(), 20);
    }


    @Override
    public void bindData(final HolderBean bean, final int position) {
        // Nothing is bound unless the bean is a Block and the item view is a
        // KnowledgeBookGroup3Layout; otherwise the view keeps whatever state an earlier bind left.
        if (bean != null && bean instanceof KnowledgeFeedBean.Block && itemView != null && itemView instanceof KnowledgeBookGroup3Layout) {
            final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) bean;
            // A block with null or empty bookInfo hides the whole item. Visibility is set back to
            // VISIBLE on any later bind that has books, so a reused item that was hidden earlier
            // shows again.
            if(block.bookInfo!=null&&block.bookInfo.size()>0) {
                bookLayout = (KnowledgeBookGroup3Layout) itemView;
                itemView.setVisibility(View.VISIBLE);
                bookLayout.mTitleLayout.mTitle.setText(block.title);
                bookLayout.setOnClickListener(new CardClickListener(this, block, bean));
                // The more link appears only when count exceeds 2. The count is formatted into
                // knowledge_more_info; for example, a count of 5 fills that string with 5.
                if (block.count > 2) {
                    bookLayout.mTitleLayout.mTitleMore.setVisibility(View.VISIBLE);
                    bookLayout.mTitleLayout.mTitleMore.setText(itemView.getContext().getResources().getString(R.string.knowledge_more_info, block.count));
                    bookLayout.mTitleLayout.mTitleMore.setOnClickListener(new MoreLinkClickListener(this, block, bean));
                } else {
                    bookLayout.mTitleLayout.mTitleMore.setVisibility(View.GONE);
                }
                KnowledgeFeedBean.Book book = block.bookInfo.get(0);
                if (book != null) {
                    bookLayout.mBookItem1.mBookDesc.setText(book.digSpan);
                    ImageLoadUtil.loadImageQuick(bookLayout.mBookItem1.mBookView, book.pic);
                }
                // The second slot is shown only when a non-null second entry exists. Entries past
                // index 1 are never displayed, but they are still listed in the exposure event.
                if (block.bookInfo.size() > 1 && block.bookInfo.get(1) != null) {
                    bookLayout.mBookItem2.setVisibility(View.VISIBLE);
                    // Top padding is spacing minus BookView's static shadow top and bottom sizes.
                    // For example, with spacing of 40 px and shadows of 4 and 6 px, the top
                    // padding is 30 px. Left, right and bottom padding stay as they were.
                    bookLayout.mBookItem2.setPadding(bookLayout.mBookItem2.getPaddingLeft(), (spacing-BookView.sBookShadowTop-BookView.sBookShadowBottom),
                            bookLayout.mBookItem2.getPaddingRight(), bookLayout.mBookItem2.getPaddingBottom());
                    KnowledgeFeedBean.Book book2 = block.bookInfo.get(1);
                    bookLayout.mBookItem2.mBookDesc.setText(book2.digSpan);
                    ImageLoadUtil.loadImageQuick(bookLayout.mBookItem2.mBookView, book2.pic);
                } else {
                    bookLayout.mBookItem2.setVisibility(View.GONE);
                }
                // The isShow flag lives on the bean, so the exposure is sent once per block
                // object, however often that object is rebound.
                if (!block.isShow) {
                    block.isShow = true;
                    int count = block.bookInfo.size();
                    EventMapData data = new EventMapData();
                    data.page_type = "Allseeing_Eye";
                    data.page_name = "全知之眼页";
                    data.page_key = presenter != null ? presenter.getBookId() : "";
                    data.block_id = String.valueOf(block.type);
                    data.cli_res_type = "expose";
                    ArrayList<EventMapData.Block> blocks = new ArrayList<>();
                    EventMapData.Block block1 = new EventMapData.Block();
                    block1.name = block.title;
                    block1.type = "sec";
                    // Section positions are 1-based: adapter position 0 is reported as "1".
                    block1.pos = String.valueOf(position + 1);
                    ArrayList<EventMapData.Block> resList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        KnowledgeFeedBean.Book article = block.bookInfo.get(i);
                        // Null books are skipped but keep their index. For the list [A, null, C],
                        // the reported positions are "1" and "3".
                        if (article == null) {
                            continue;
                        }
                        EventMapData.Block block2 = new EventMapData.Block();
                        block2.id = article.id;
                        block2.name = article.name;
                        block2.type = "bk";
                        block2.pos = String.valueOf(i + 1);
                        resList.add(block2);
                    }
                    block1.res = resList;
                    blocks.add(block1);
                    data.blocks = blocks;
                    // The station id is one of two fixed values: style type 3 gets the first, and
                    // every other style type gets the second.
                    data.station_uid = bean.getStyleType() == 3 ?"S156523013598884" :"S156560622787913";
                    EventReporter.showEvent(data);
                }
            }else{
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the holder rather than the presenter, so holder.presenter is read at tap time. The
     * block and bean are the ones captured when this listener was made in bindData.
     */
    private static class CardClickListener implements View.OnClickListener {
        final KnowledgeDigBookV2Holder holder;

        final KnowledgeFeedBean.Block block;

        final HolderBean bean;

        CardClickListener(KnowledgeDigBookV2Holder holder, KnowledgeFeedBean.Block block, HolderBean bean) {
            this.holder = holder;
            this.block = block;
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            // A tap is dropped whenever PluginRely.inQuickClick() returns true.
            if (PluginRely.inQuickClick())
                return; 
            // Acts only when the presenter is non-null, its view is attached and the block is
            // non-null. The url load is tagged intent_value_knowledge_book, the same tag the more
            // link uses.
            if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && this.block != null) {
                this.holder.presenter.loadMoreUrl(this.block.url, "intent_value_knowledge_book");
                EventMapData data = new EventMapData();
                data.page_type = "Allseeing_Eye";
                data.page_name = "全知之眼页";
                data.page_key = this.holder.presenter.getBookId();
                data.cli_res_type = "more";
                data.cli_res_name = "查看更多";
                data.block_type = "sec";
                data.block_name = this.block.title;
                data.block_id = String.valueOf(this.block.type);
                // Picks the station id by style type 3, as in the exposure event, but from a
                // different pair of values.
                data.station_uid =  (this.bean.getStyleType() == 3) ? "S156523438769858" : "S156523423085574";
                EventReporter.clickEvent(data);
            } 
        }
    }

    /**
     * Does exactly the same load and sends the same click event as CardClickListener. It is
     * attached to the title's more link instead of the whole card.
     */
    private static class MoreLinkClickListener implements View.OnClickListener {
        final KnowledgeDigBookV2Holder holder;

        final KnowledgeFeedBean.Block block;

        final HolderBean bean;

        MoreLinkClickListener(KnowledgeDigBookV2Holder holder, KnowledgeFeedBean.Block block, HolderBean bean) {
            this.holder = holder;
            this.block = block;
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            if (PluginRely.inQuickClick())
                return; 
            if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && this.block != null) {
                this.holder.presenter.loadMoreUrl(this.block.url, "intent_value_knowledge_book");
                EventMapData data = new EventMapData();
                data.page_type = "Allseeing_Eye";
                data.page_name = "全知之眼页";
                data.page_key = this.holder.presenter.getBookId();
                data.cli_res_type = "more";
                data.cli_res_name = "查看更多";
                data.block_type = "sec";
                data.block_name = this.block.title;
                data.block_id = String.valueOf(this.block.type);
                data.station_uid =  (this.bean.getStyleType() == 3) ? "S156523438769858" : "S156523423085574";
                EventReporter.clickEvent(data);
            } 
        }
    }
}
