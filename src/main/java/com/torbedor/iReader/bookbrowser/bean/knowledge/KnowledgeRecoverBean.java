/*
 * Snapshot of one feed screen, kept so it can be restored later: its query and paging, the loaded
 * blocks, and the scroll position to return to. Snapshots link through next into a chain.
 */
package com.torbedor.iReader.bookbrowser.bean.knowledge;

import java.io.Serializable;
import java.util.List;

/**
 * Description：一点资讯部分数据缓存
 */
public class KnowledgeRecoverBean implements Serializable {
    //ctog参数from--》entrance
    public String from;
    public String type;
    public String title;
    public String bookId;
    public String chap;

    //sdk参数
    public String query;
    public int page;
    public int feedParamsFrom;

    public int offsetX;
    public int offsetY;

    public int pageSize;
    public List<KnowledgeFeedBean.Block> list;

    public boolean isUsed = false;
    /**
     * Next snapshot in the chain; null ends it.
     */
    public KnowledgeRecoverBean next;
    //使用相同query从一点重新拉取数据的起始位置
    public int onePointQueryStart;
    public boolean isBeginQueryFromOnePoint;

    //定位滑动到上次的位置
    public int scrollToPosition;
    public int scrollToOffset;

    public KnowledgeFeedBean knowledgeFeedBean;

    /**
     * True exactly when next is set.
     */
    public boolean hasNext() {
        if (next == null) {
            return false;
        }
        return true;
    }
}
