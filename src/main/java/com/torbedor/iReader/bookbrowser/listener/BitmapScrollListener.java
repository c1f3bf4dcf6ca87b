/*
 * Pauses bitmap loading in the shared VolleyLoader while a RecyclerView is dragged or settling, as
 * the two flags choose, and resumes it when scrolling goes idle. Each state change and scroll
 * event is then passed on to an optional wrapped listener.
 */
package com.torbedor.iReader.bookbrowser.listener;

import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.cache.VolleyLoader;

public final class BitmapScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.OnScrollListener delegate;
    private boolean pauseOnDragging;
    private boolean pauseOnSettling;

    /**
     * With no delegate, only the pause and resume calls happen.
     */
    public BitmapScrollListener(boolean pauseOnDragging, boolean pauseOnSettling) {
        this(pauseOnDragging, pauseOnSettling, null);
    }

    public BitmapScrollListener(boolean pauseOnDragging, boolean pauseOnSettling, RecyclerView.OnScrollListener onScrollListener) {
        this.pauseOnDragging = pauseOnDragging;
        this.pauseOnSettling = pauseOnSettling;
        this.delegate = onScrollListener;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resume runs on idle whatever the flags are, so any pause from dragging or
                // settling lasts until the list stops.
                VolleyLoader.getInstance().resumeLoadBitmap();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (this.pauseOnDragging) {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                    break;
                }
                break;
            // With pauseOnDragging true and pauseOnSettling false, a fling pauses while dragging
            // and stays paused through settling, because this case only pauses and never resumes.
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (this.pauseOnSettling) {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                    break;
                }
                break;
        }
        // Forwarding comes after the loader is paused or resumed.
        if (this.delegate != null) {
            this.delegate.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll offsets do not change loading; they are only forwarded.
        if (this.delegate != null) {
            this.delegate.onScrolled(recyclerView, dx, dy);
        }
    }
}
