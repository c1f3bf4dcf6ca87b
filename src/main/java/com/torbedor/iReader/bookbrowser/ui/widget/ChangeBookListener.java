/*
 * Handles the change-book tap. After a network check it scrolls the page back to the top and asks
 * RecommendBookManager for the current book's info. It then schedules ChangeBookRunnable to redraw
 * the view half a second later and records the click.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.view.View;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;
import com.torbedor.iReader.plugin.PluginRely;

class ChangeBookListener implements View.OnClickListener {
    final RecommendBookView bookView;

    ChangeBookListener(RecommendBookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void onClick(View v) {
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);// 网络错误
            return;
        }

        if (bookView.mScrollView != null) {
            bookView.mScrollView.scrollTo(0, 0);
        }

        RecommendBookManager.getInstance().requestCurrentBookInfo();

        // The redraw waits a fixed 500 ms rather than for the request to finish.
        bookView.getHandler().postDelayed(new ChangeBookRunnable(this), 500);
        bookView.click_pages_content(bookView.mBookDetailInfo, "换一本");

    }
}
