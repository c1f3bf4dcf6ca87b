/*
 * RecyclerView view holder typed by bean and view; it keeps the item view in `view`, and its
 * bindData and clearData hooks are empty here.
 */
package com.torbedor.iReader.bookbrowser.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.HolderBean;

public class BaseHolder<B extends HolderBean, V extends View> extends RecyclerView.ViewHolder {
    protected V view;

    public BaseHolder(V view) {
        super(view);
        this.view = view;
    }

    public void bindData(B bean, int position) {
    }

    public void clearData() {
    }
}
