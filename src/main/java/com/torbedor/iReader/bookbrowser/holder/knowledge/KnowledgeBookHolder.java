/*
 * Binds a block's singleBook to one KnowledgeBookLayout row on the list page. bindData adjusts the
 * row's top padding for the cover shadow. It fills the name, description, optional tag, author and
 * cover, and it installs a click listener that opens the book's url and reports a click. An
 * exposure event is sent the first time each Book is bound, flagged on the Book itself. clearData
 * resets the cover so a recycled row does not keep the previous image.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.bookbrowser.util.ImageLoadUtil;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

public class KnowledgeBookHolder extends BaseHolder {

    KnowledgePresenter presenter;
    /**
     * Set by each bind that passes its checks and used by clearData, which does nothing before the
     * first such bind.
     */
    private KnowledgeBookLayout bookLayout;
    /**
     * Target top gap in pixels, converted once from 16dp for the item's display; at density 2 it
     * is 32.
     */
    private int topPadding;

    public KnowledgeBookHolder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;

        topPadding = AppUtils.dipToPixel(itemView.getContext(), 16);
    }

    @Override
    public void clearData() {
        super.clearData();
        // bookLayout stays null until a bind passes its type checks, so clearData can be called
        // first.
        if (bookLayout != null && bookLayout.mBookView != null) {
            bookLayout.mBookView.resetCover();
        }
    }

    @Override
    public void bindData(HolderBean holderBean, final int position) {
        if (itemView == null || !(itemView instanceof KnowledgeBookLayout)
                || !(holderBean instanceof KnowledgeFeedBean.Block)) {
            return;
        }

        final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) holderBean;
        // A Block without a singleBook leaves the row untouched, including any earlier text,
        // padding and listener.
        if (block.singleBook == null) {
            return;
        }

        bookLayout = (KnowledgeBookLayout) itemView;
        //顶部间距扣除书封阴影，首项不扣除底部阴影
        int extraMargin = (position == 0) ? 0 : KnowledgeBookLayout.sBookShadowBottom;
        // The shadow insets are subtracted so the visible cover, not its shadow, sits topPadding
        // below the row above. For example, with topPadding 32, a top shadow of 4 and a bottom
        // shadow of 6, row 0 gets 28 and later rows get 22.
        int offsetTop = (topPadding - KnowledgeBookLayout.sBookShadowTop - extraMargin);
        // Only the top padding changes; the other three are read back so that they are kept.
        bookLayout.setPadding(bookLayout.getPaddingLeft(), offsetTop,
                bookLayout.getPaddingRight(), bookLayout.getPaddingBottom());

        final KnowledgeFeedBean.Book singleBook = block.singleBook;
        bookLayout.mBookTitle.setText(singleBook.name);
        bookLayout.mBookDesc.setText(singleBook.desc);

        // The tag is hidden for a null or empty value and shown again otherwise, which recycled
        // rows depend on.
        if (TextUtils.isEmpty(singleBook.tag)) {
            bookLayout.mBookTitleTag.setVisibility(View.GONE);
        } else {
            bookLayout.mBookTitleTag.setText(singleBook.tag);
            bookLayout.mBookTitleTag.setVisibility(View.VISIBLE);
        }
        bookLayout.mBookAuthor.setText(singleBook.author);
        ImageLoadUtil.loadImageQuick(bookLayout.mBookView, singleBook.pic, Bitmap.Config.RGB_565);

        bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PluginRely.inQuickClick()) {
                    // The Activity to start from comes from the presenter's view, hence the
                    // attachment check.
                    if (singleBook != null && presenter != null && presenter.isViewAttached()) {
                        PluginRely.startActivityOrFragmentForResult(
                                presenter.getView().getActivity(),
                                singleBook.url, null, -1, true
                        );

                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "Allseeing_List";
                        eventMapData.page_name = "全知之眼列表页";
                        eventMapData.page_key = presenter.getBookId();
                        eventMapData.cli_res_type = "bk";
                        eventMapData.cli_res_id = singleBook.id;
                        eventMapData.cli_res_name = singleBook.name;
                        eventMapData.cli_res_pos = String.valueOf(position + 1);
                        eventMapData.block_type = "sec";
                        eventMapData.block_id = String.valueOf(block.type);
                        eventMapData.station_uid = "S156524362887495";
                        EventReporter.clickEvent(eventMapData);
                    }
                }
            }
        });

        // Exposure is flagged per Book, not per Block. The sec entry and the bk entry both carry
        // the row's one-based position, so the row at position 2 reports "3" twice.
        if (!singleBook.isShow) {
            singleBook.isShow = true;

            EventMapData eventMapData = new EventMapData();
            eventMapData.page_type = "Allseeing_List";
            eventMapData.page_name = "全知之眼列表页";
            eventMapData.page_key = presenter != null ? presenter.getBookId() : "";
            eventMapData.cli_res_type = "expose";
            eventMapData.block_id = String.valueOf(block.type);
            ArrayList<EventMapData.Block> secBlocks = new ArrayList<>();
            EventMapData.Block secBlock = new EventMapData.Block();
            secBlock.type = "sec";
            secBlock.pos = String.valueOf(position + 1);
            secBlock.name = block.title;
            ArrayList<EventMapData.Block> bookBlocks = new ArrayList<>();
            EventMapData.Block bookBlock = new EventMapData.Block();
            bookBlock.id = singleBook.id;
            bookBlock.name = singleBook.name;
            bookBlock.type = "bk";
            bookBlock.pos = String.valueOf(position + 1);
            bookBlocks.add(bookBlock);
            secBlock.res = bookBlocks;
            secBlocks.add(secBlock);
            eventMapData.blocks = secBlocks;
            eventMapData.station_uid = "S156524350426870";
            EventReporter.showEvent(eventMapData);
        }
    }
}
