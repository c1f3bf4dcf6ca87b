/*
 * Wraps another RecyclerView adapter and adds an optional header row at position 0 and an optional
 * footer row at the last position. The item count is the inner count plus one for each view that
 * is present. Header and footer positions get fixed view types and a plain holder around the
 * stored view. Every other position goes to the inner adapter after the header offset is removed.
 * Attach and recycle callbacks are passed straight to the inner adapter, and adding a header or
 * footer notifies the list of the inserted row.
 */
package com.torbedor.iReader.bookbrowser.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 给一个普通Adapter增加头尾的包装类
 */

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view types are reserved for the header and footer, so the inner adapter's own view
     * types must not use 101 or 102, or its rows would be built from the header or footer view.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 101;
    private static final int ITEM_VIEW_TYPE_FOOTER = 102;

    private RecyclerView.Adapter innerAdapter;
    private View headerView; // 头view
    private View footerView; // 尾view

    /**
     * 包装原生的adapter
     *
     * @param innerAdapter the inner adapter
     */
    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer holders reuse the single stored view instead of inflating a new
        // one, so each of those views can appear in only one row.
        if (viewType == ITEM_VIEW_TYPE_HEADER)
            return new HeaderFooterViewHolder(headerView);
        else if (viewType == ITEM_VIEW_TYPE_FOOTER)
            return new HeaderFooterViewHolder(footerView);
        else if (innerAdapter != null)
            return innerAdapter.onCreateViewHolder(parent, viewType);
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows carry no inner data, so nothing is bound for them.
        if (isHeaderPosition(position) || isFooterPosition(position))
            return;
        if (innerAdapter == null)
            return;
        // Example: with a header present, wrapped position 3 is inner position 2.
        position = haveHeaderView() ? position - 1 : position;
        innerAdapter.onBindViewHolder(holder, position);
    }

    /**
     * This payload variant for partial rebinds uses the same skipping and offset rules as the full
     * bind above.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isHeaderPosition(position) || isFooterPosition(position))
            return;
        if (innerAdapter == null)
            return;
        position = haveHeaderView() ? position - 1 : position;
        innerAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Example: 5 inner items plus a header and a footer give 7 rows, with the header at 0, the
        // inner items at 1–5 and the footer at 6.
        int length = 0;
        if (innerAdapter == null) {
            length = 0;
        } else {
            length += innerAdapter.getItemCount();
        }
        if (haveHeaderView()) {
            length++;
        }
        if (hasFooterView()) {
            length++;
        }
        return length;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        // The header offset is removed so the inner adapter sees its own positions.
        return innerAdapter.getItemViewType(position - (haveHeaderView() ? 1 : 0));
    }

    /**
     * Only one header is allowed, and a second add throws. Notifying an insert at 0 shifts every
     * existing row down by one.
     */
    public void addHeaderView(View view) {
        if (haveHeaderView()) {
            throw new IllegalStateException("headview has already exists");
        }
        headerView = view;
        notifyItemInserted(0);
    }

    /**
     * Does nothing when there is no header. Otherwise it clears the field and reports row 0 as
     * removed.
     */
    public void removeHeadView() {
        if (haveHeaderView()) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public void addFooterView(View view) {
        if (hasFooterView()) {
            throw new IllegalStateException("footerview has already exists");
        }
        footerView = view;
        // footerView is set first, so getItemCount already counts the footer and the last index is
        // the new footer's position.
        int pos = getItemCount() - 1;
        notifyItemInserted(pos);
    }

    public boolean haveHeaderView() {
        return headerView != null;
    }

    private boolean hasFooterView() {
        return footerView != null;
    }

    private boolean isHeaderPosition(int pos) {
        return haveHeaderView() && pos == 0;
    }

    /**
     * The footer position is worked out from the current count, so it follows changes in the inner
     * adapter's size.
     */
    private boolean isFooterPosition(int pos) {
        return hasFooterView() && pos == (getItemCount() - 1);
    }

    /**
     * The header needs non-null layout params. The height is written only when both the measured
     * height and the requested height differ, and then a full refresh makes the list pick up the
     * new size.
     */
    public void setHeaderHeight(int height) {
        if (headerView != null && headerView.getHeight() != height && headerView.getLayoutParams().height != height) {
            headerView.getLayoutParams().height = height;
            headerView.requestLayout();
            notifyDataSetChanged();
        }
    }

    public void setFooterHeight(int height) {
        if (footerView != null && footerView.getHeight() != height && footerView.getLayoutParams().height != height) {
            footerView.getLayoutParams().height = height;
            footerView.requestLayout();
            notifyDataSetChanged();
        }
    }

    /**
     * The lifecycle callbacks below also forward header and footer holders to the inner adapter.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return this.innerAdapter;
    }


    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public View getHeader() {
        return headerView;
    }

    public View getFooter() {
        return footerView;
    }
}
