/*
 * Holds KnowledgeRecoverBean objects by key in one process-wide instance, created on the first
 * getInstance call through the holder class. Construction registers a ClearRecoverReceiver for the
 * clear-recover broadcast action; if registration throws, the error is only printed and the cache
 * still works.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.content.IntentFilter;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeRecoverBean;

import java.util.Map;

/**
 * 全局单例缓存
 */
public class KnowledgeRecoverCache {

    private KnowledgeRecoverCache() {
        try {
            IntentFilter intentFilter = new IntentFilter("intent_filter_clear_recover_data");
            APP.getAppContext().registerReceiver(new ClearRecoverReceiver(this),intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static class SingletonHolder {
        public static KnowledgeRecoverCache INSTANCE = new KnowledgeRecoverCache();
    }

    public static KnowledgeRecoverCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Created by the first put and dropped by clear, so every reader checks for null; after clear,
     * the next put starts a fresh map.
     */
    private Map<String, KnowledgeRecoverBean> recoverMap;

    public void put(String key, KnowledgeRecoverBean recoverBean) {
        if (recoverMap == null) {
            recoverMap = new ArrayMap<>();
        }
        recoverMap.put(key, recoverBean);
    }

    public KnowledgeRecoverBean get(String key) {
        // A null or empty key returns null without a lookup.
        return recoverMap == null || TextUtils.isEmpty(key) ? null : recoverMap.get(key);
    }

    public void remove(String key) {
        if (recoverMap != null) recoverMap.remove(key);
    }

    public boolean contains(String key) {
        return recoverMap != null && recoverMap.containsKey(key);
    }

    public void clear() {
        if (recoverMap != null) recoverMap.clear();
        recoverMap = null;
    }

    public String makeKey(String chunkId) {
        return chunkId;
    }
}
