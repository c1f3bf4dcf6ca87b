/*
 * Binds a feed block that carries exactly one book into a book card, filling in its name, author,
 * cover, an optional excerpt and the chapter it came from. Tapping the top area opens the book's
 * url and reports a click. On versions that pass the version check, a read button is also shown:
 * it first requires login and a non-empty encStr, then reports a click and opens a confirmation
 * dialog whose option 11 calls parseBookENC on the book. The book's exposure is reported only
 * once, controlled by its isShow flag, and clearData resets the cover image when the row is
 * cleared.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeDigBookLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.bookbrowser.util.ImageLoadUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

/**
 * @ClassName: KnowledgeDigBookHolder
 * @Description: 单本书籍 对应布局：KnowledgeDigBookLayout
 */
public class KnowledgeDigBookHolder extends BaseHolder {
    /**
     * Set in bindData and read by clearData; it stays null until the first bind that matches both
     * type checks.
     */
    private KnowledgeDigBookLayout layout;
    KnowledgePresenter presenter;

    public KnowledgeDigBookHolder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;
    }

    @Override
    public void bindData(HolderBean obj, final int position) {
        // Binding does nothing unless the view is the book layout and the bean is a feed block; a
        // block whose singleBook is null also leaves the row unchanged.
        if (itemView != null && itemView instanceof KnowledgeDigBookLayout) {
            if (obj instanceof KnowledgeFeedBean.Block) {
                layout = (KnowledgeDigBookLayout) itemView;
                final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) obj;
                final KnowledgeFeedBean.Book singleBook = ((KnowledgeFeedBean.Block) obj).singleBook;
                if (singleBook != null) {
                    layout.mBookName.setText(singleBook.name);
                    layout.mBookAuthor.setText(singleBook.author);
                    // The chapter line is built by formatting a string resource with chapName.
                    layout.mChapterInfo.setText(layout.getContext().getResources()
                            .getString(R.string.knowledge_from_chapter, singleBook.chapName));
                    // RGB_565 decodes the cover without alpha, at two bytes per pixel.
                    ImageLoadUtil.loadImageQuick(layout.mBookView, singleBook.pic, Bitmap.Config.RGB_565);
                    if (singleBook.digSpan == null) { // 书籍详情没有返回相关文案，隐藏文案区域
                        layout.mTextLayout.setVisibility(View.GONE);
                    } else {
                        layout.mExpandTextView.setText(singleBook.digSpan);
                        layout.mTextLayout.setVisibility(View.VISIBLE);
                        // 书籍详情没有返回溯源章节文案，隐藏章节信息
                        layout.mChapterInfo.setVisibility(TextUtils.isEmpty(singleBook.chapName) ? View.GONE : View.VISIBLE);
                    }
                    layout.mTopBookLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PluginRely.inQuickClick() && presenter != null && presenter.isViewAttached() && singleBook != null) {
                                PluginRely.startActivityOrFragmentForResult(presenter.getView().getActivity(),
                                        singleBook.url, null, -1, true);
                                EventMapData dataMap = new EventMapData();
                                dataMap.page_type = "Allseeing_List";
                                dataMap.page_name = "全知之眼列表页";
                                dataMap.page_key = presenter.getBookId();
                                dataMap.cli_res_type = "bk";
                                dataMap.cli_res_id = singleBook.id;
                                dataMap.cli_res_name = singleBook.name;
                                // The same one-based position is used for both the resource and
                                // the block, and block_id is the block's numeric type converted to
                                // a string.
                                dataMap.cli_res_pos = String.valueOf(position + 1);
                                dataMap.block_type = "sec";
                                dataMap.block_pos = String.valueOf(position + 1);
                                dataMap.block_id = String.valueOf(block.type);
                                dataMap.station_uid = "S156524389442977";
                                EventReporter.clickEvent(dataMap);
                            }
                        }
                    });
                    if (AppUtils.isVersionAbove7220000()) { // 阅读按钮，7.22之后的版本
                        // Visibility is set in both branches, so a recycled row always matches the
                        // current version check.
                        layout.mReadCurChapView.setVisibility(View.VISIBLE);
                        layout.mReadCurChapView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This button uses a 1000 ms quick-click window, while the other
                                // click handlers use the plugin layer's default.
                                if (!PluginRely.inQuickClick(1000L) && presenter != null && presenter.isViewAttached()
                                        && singleBook != null) {
                                    // Three outcomes in order: a user who is not logged in is sent
                                    // to login and nothing else happens; a logged-in user with an
                                    // empty encStr gets a toast; otherwise the click is reported
                                    // and the dialog opens.
                                    if (!PluginRely.isLoginSuccess()) {
                                        PluginRely.login(presenter.getView().getActivity());
                                    } else if (TextUtils.isEmpty(singleBook.encStr)) {
                                        PluginRely.showToast(R.string.konwledge_read_no);
                                    } else {
                                        EventMapData dataMap = new EventMapData();
                                        dataMap.page_type = "Allseeing_List";
                                        dataMap.page_key = presenter.getBookId();
                                        dataMap.page_name = "全知之眼列表页";
                                        dataMap.cli_res_type = "btn";
                                        dataMap.cli_res_name = "去阅读按钮";
                                        dataMap.block_type = "bk";
                                        dataMap.block_name = singleBook.name;
                                        dataMap.block_id = singleBook.id;
                                        dataMap.block_pos = String.valueOf(position + 1);
                                        dataMap.station_uid = "S156920849076083";
                                        // The click is reported before the dialog is shown, so it
                                        // is counted even if the user then declines.
                                        EventReporter.clickEvent(dataMap);
                                        StringBuilder builder = new StringBuilder();
                                        // For a book named X with chapName "Ch 3", the message
                                        // reads 即将跳转至《X》 Ch 3，是否继续？.
                                        builder.append("即将跳转至《").append(singleBook.name).append("》").append(" ").append(singleBook.chapName)
                                                .append("，是否继续？");
                                        // The dialog's buttons come from an array resource, and
                                        // the listener receives the chosen button as which.
                                        APP.showDialog(builder.toString(), R.array.knowledge_goto_read,
                                                new IDefaultFooterListener() {
                                                    public void onEvent(int which, Object params) {
                                                        switch (which) {
                                                            // Only which equal to 11 calls parseBookENC; every
                                                            // other value, including a dismissal, does nothing.
                                                            case 11:
                                                                if (singleBook != null) {
                                                                    singleBook.parseBookENC();
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }, null);
                                    }
                                }
                            }
                        });
                    } else {
                        layout.mReadCurChapView.setVisibility(View.GONE);
                    }
                    // Exposure is tracked on the book bean rather than on the block, so each book
                    // object is reported once however often its row is rebound.
                    if (singleBook.isShow) {
                        return;
                    }
                    singleBook.isShow = true;
                    EventMapData dataMap = new EventMapData();
                    dataMap.page_type = "Allseeing_List";
                    dataMap.page_name = "全知之眼列表页";
                    dataMap.page_key = presenter != null ? presenter.getBookId() : "";
                    dataMap.cli_res_type = "expose";
                    dataMap.block_id = String.valueOf(block.type);
                    ArrayList<EventMapData.Block> blocks = new ArrayList<EventMapData.Block>();
                    EventMapData.Block block1 = new EventMapData.Block();
                    // The exposure nests the book as a single "bk" resource inside one "sec"
                    // block, mirroring the click event's block type.
                    block1.type = "sec";
                    ArrayList<EventMapData.Block> res = new ArrayList<>();
                    EventMapData.Block block2 = new EventMapData.Block();
                    block2.type = "bk";
                    block2.pos = String.valueOf((position + 1));
                    block2.id = singleBook.id;
                    block2.name = singleBook.name;
                    res.add(block2);
                    block1.res = res;
                    blocks.add(block1);
                    dataMap.blocks = blocks;
                    dataMap.station_uid = "S156524370347965";
                    EventReporter.showEvent(dataMap);
                }
            }
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        if (layout != null && layout.mBookView != null) {
            layout.mBookView.resetCover();
        }
    }
}
