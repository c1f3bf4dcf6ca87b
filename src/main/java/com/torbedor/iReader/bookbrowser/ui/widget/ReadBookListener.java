/*
 * Opens the book at a URL fixed when the listener is built, once a network is available, then
 * records the click against the current book detail.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.view.View;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.plugin.PluginRely;

class ReadBookListener implements View.OnClickListener {
    final RecommendBookView bookView;
    final String bookUrl;

    ReadBookListener(RecommendBookView bookView, String bookUrl) {
        this.bookView = bookView;
        this.bookUrl = bookUrl;
    }

    @Override
    public void onClick(View v) {
        // Without a network, nothing opens and no click is recorded.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);// 网络错误
            return;
        }
        // 打开指定的书籍
        bookView.openBook(bookUrl);
        bookView.click_pages_content(bookView.mBookDetailInfo, "去阅读");
    }
}
