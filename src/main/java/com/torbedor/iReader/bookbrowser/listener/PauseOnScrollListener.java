/*
 * Pauses and resumes bitmap loading in the shared VolleyLoader singleton as a RecyclerView's
 * scroll state changes, so images load only while the list is idle or while the flags allow. Each
 * scroll state change and scroll event is then passed on to an optional wrapped listener, so this
 * class can sit on top of another scroll listener.
 */
package com.torbedor.iReader.bookbrowser.listener;

import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.cache.VolleyLoader;

public class PauseOnScrollListener extends RecyclerView.OnScrollListener
{
    private boolean pauseOnDrag;
    private boolean pauseOnSettle;
    private RecyclerView.OnScrollListener wrappedListener;

    public PauseOnScrollListener(boolean pauseOnDrag, boolean pauseOnSettle)
    {
        // With no wrapped listener, scroll events are used only to pause and resume loading.
        this(pauseOnDrag, pauseOnSettle, null);
    }

    public PauseOnScrollListener(boolean pauseOnDrag, boolean pauseOnSettle, RecyclerView.OnScrollListener listener)
    {
        this.pauseOnDrag = pauseOnDrag;
        this.pauseOnSettle = pauseOnSettle;
        this.wrappedListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        // Idle always resumes loading, whatever the flags, so any pause set while dragging or
        // settling ends once the list stops.
        switch (newState)
        {
            case RecyclerView.SCROLL_STATE_IDLE:
                VolleyLoader.getInstance().resumeLoadBitmap();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnDrag)
                {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnSettle)
                {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                }
                break;
        }

        // Forwarding comes after the loader is paused or resumed, so the wrapped listener runs
        // with the new loading state.
        if (wrappedListener != null)
        {
            wrappedListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        if (wrappedListener != null)
        {
            wrappedListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
