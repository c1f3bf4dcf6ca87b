/*
 * Passes each tap straight to RecommendBookManager.refreshBookData; unlike the other listeners
 * here, it makes no network check of its own.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.view.View;

import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;

class RefreshBookListener implements View.OnClickListener {
    final RecommendBookView bookView;

    RefreshBookListener(RecommendBookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void onClick(View v) {
        RecommendBookManager.getInstance().refreshBookData();
    }
}
