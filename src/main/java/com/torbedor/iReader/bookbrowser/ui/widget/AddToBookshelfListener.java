/*
 * Handles taps on the add-to-bookshelf control of a RecommendBookView. It checks the network, then
 * the book id, then whether the book is already on the shelf, and only then adds it. Each case
 * after the id check records the click through click_pages_content, with a label saying which case
 * happened.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;
import com.torbedor.iReader.plugin.PluginRely;

class AddToBookshelfListener implements View.OnClickListener {
    final RecommendBookView bookView;

    AddToBookshelfListener(RecommendBookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void onClick(View v) {
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);// 网络错误
            return;
        }

        // An empty or null id returns silently, with no tip and no click record.
        if (TextUtils.isEmpty(bookView.mBookDetailInfo.getId())) {
            return;
        }

        // The id must be a decimal integer string, because both this check and the add below parse
        // it with Integer.parseInt.
        if (PluginRely.isExistInBookshelf(Integer.parseInt(bookView.mBookDetailInfo.getId()))) {
            PluginRely.showToast(bookView.mContext.getString(R.string.add_bookshelf_already));
            bookView.click_pages_content(bookView.mBookDetailInfo, bookView.mContext.getString(R.string.add_bookshelf_already));
            return;
        }

        RecommendBookManager.getInstance().setRequestData(false);
        bookView.click_pages_content(bookView.mBookDetailInfo, bookView.mContext.getString(R.string.add_bookshelf));
        PluginRely.addToBookShelf(Integer.parseInt(bookView.mBookDetailInfo.getId()), true);
    }
}
