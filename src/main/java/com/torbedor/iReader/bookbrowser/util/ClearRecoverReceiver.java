/*
 * Receiver that empties the KnowledgeRecoverCache it was built with on every broadcast delivered
 * to it.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 清除恢复数据广播接收器
class ClearRecoverReceiver extends BroadcastReceiver {
    final KnowledgeRecoverCache cache;

    ClearRecoverReceiver(KnowledgeRecoverCache knowledgeRecoverCache) {
        this.cache = knowledgeRecoverCache;
    }

    /**
     * KnowledgeRecoverCache registers this for "intent_filter_clear_recover_data"; any such
     * broadcast drops every saved recover state.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The cache is final and set only in the constructor; a null one makes each broadcast a
        // no-op.
        if (this.cache != null) {
            this.cache.clear();
        }
    }
}
