/*
 * Feeds a RecyclerView from a list of KnowledgeFeedBean.Block items. mapStyleType turns each
 * block's style type into a view type. Which values come out also depends on the presenter's from
 * value. onCreateViewHolder pairs each view type with a holder and a custom layout, and passes the
 * presenter to every holder. Binding hands the block and its position to the holder, and recycling
 * clears the holder's data. setData and addData do not notify the list, so the caller must trigger
 * a refresh afterwards.
 */
package com.torbedor.iReader.bookbrowser.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBaikeLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookGroup3Layout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookGroupLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeChapterLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeCustomLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeDigBookLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeMainChapterLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeOnePointVideoLayout;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeBaikeHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeBookGroupHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeBookHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeChapterHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeCustomHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeDigBookHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeDigBookV2Holder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeMainChapterHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeOnePointVideoHolder;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created lazily on the first setData or addData. While it is null the adapter reports zero
     * items.
     */
    private List<KnowledgeFeedBean.Block> data;
    private KnowledgePresenter presenter;

    public KnowledgeFeedAdapter(KnowledgePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces the contents in place. A null argument leaves the current list unchanged rather
     * than clearing it.
     */
    public void setData(List<KnowledgeFeedBean.Block> blocks) {
        if (blocks != null) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.clear();
            data.addAll(blocks);
        }
    }

    /**
     * Appends after the existing blocks. A null argument is ignored.
     */
    public void addData(List<KnowledgeFeedBean.Block> blocks) {
        if (blocks != null) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.addAll(blocks);
        }
    }

    public void clearData() {
        if (data != null) {
            data.clear();
        }
    }

    /**
     * Returns a copy, so the caller cannot change the adapter's list. Returns null if no data has
     * ever been set.
     */
    public List<KnowledgeFeedBean.Block> getData() {
        List<KnowledgeFeedBean.Block> list = null;
        if (data != null) {
            list = new ArrayList<>();
            list.addAll(data);
        }
        return list;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // Each view type here comes from mapStyleType, and each case gets its own holder with a
        // matching layout.
        switch (viewType) {
            case 11:
                holder = new KnowledgeCustomHolder(presenter, new KnowledgeCustomLayout(parent.getContext()));
                break;
            case 12:
                holder = new KnowledgeMainChapterHolder(presenter, new KnowledgeMainChapterLayout(parent.getContext()));
                break;
            case 13:
                holder = new KnowledgeDigBookHolder(presenter, new KnowledgeDigBookLayout(parent.getContext()));
                break;
            case 14:
                holder = new KnowledgeBookGroupHolder(presenter, new KnowledgeBookGroupLayout(parent.getContext()));
                break;
            case 15:
                holder = new KnowledgeBookHolder(presenter, new KnowledgeBookLayout(parent.getContext()));
                break;
            case 16:
                holder = new KnowledgeChapterHolder(presenter, new KnowledgeChapterLayout(parent.getContext()));
                break;
            case 17:
                // Type 17 pairs the V2 dig-book holder with the group-3 layout.
                holder = new KnowledgeDigBookV2Holder(presenter, new KnowledgeBookGroup3Layout(parent.getContext()));
                break;
            case 18:
                holder = new KnowledgeOnePointVideoHolder(presenter, new KnowledgeOnePointVideoLayout(parent.getContext()));
                break;
            case 19:
                holder = new KnowledgeBaikeHolder(presenter, new KnowledgeBaikeLayout(parent.getContext()));
                break;
            // Fallback for 0 and for unmapped pass-through values: a bare BaseHolder on an empty
            // View.
            default:
                holder = new BaseHolder(new View(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passes the block at this position together with the position itself.
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).bindData(data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the block's style type and the presenter's from value.
        return mapStyleType(data.get(position).getStyleType());
    }

    /**
     * 将数据的样式类型映射为列表的view类型，未知样式原样返回
     */
    private int mapStyleType(int styleType) {
        // Stays 0 when the presenter is null or its from value is empty. Then every row falls to
        // the empty-view holder.
        int result = 0;
        if (presenter != null && !TextUtils.isEmpty(presenter.getFrom())) {

            // Style types 3, 4 and 6 pick a different view type when the feed was opened with this
            // from value.
            boolean fromNewStudy = TextUtils.equals(presenter.getFrom(), "intent_value_knowledge_feed");
            switch (styleType) {
                case 1:
                case 5:
                    result = 11;
                    break;
                case 2:
                    result = 12;
                    break;
                case 3:
                    // Example: style 3 gives 17 (KnowledgeDigBookV2Holder) for the matching from
                    // value, and otherwise 13 (KnowledgeDigBookHolder).
                    if (fromNewStudy) {
                        result = 17;
                    } else {
                        result = 13;
                    }
                    break;
                case 4:
                case 6:
                    if (fromNewStudy) {
                        result = 14;
                    } else {
                        result = 15;
                    }
                    break;
                case 7:
                    result = 19;
                    break;
                // Unmapped styles pass through unchanged. For example, style 16 becomes view type
                // 16 (the chapter holder) and 18 becomes the one-point video holder. Style 8
                // matches no holder case and gets the empty-view fallback.
                default:
                    result = styleType;
                    break;

            }

        }

        return result;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the holder's bound block when the row is recycled, before the holder is reused
        // for another position.
        super.onViewRecycled(holder);
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).clearData();
        }
    }

}
