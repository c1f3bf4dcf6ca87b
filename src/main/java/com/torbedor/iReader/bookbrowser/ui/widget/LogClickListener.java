/*
 * Click listener that writes one debug log line per tap and changes nothing on the book view.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.view.View;

import com.torbedor.iReader.tools.LOG;

class LogClickListener implements View.OnClickListener {
    final RecommendBookView bookView;

    LogClickListener(RecommendBookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void onClick(View v) {
        LOG.D("yf", "onClick: ----");
    }
}
