/*
 * Subclass of fastjson's TypeReference that captures the full generic type
 * QueryResult<RequestRewardBean>, so parsing builds a typed body instead of a plain map.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import com.alibaba.fastjson.TypeReference;
import com.torbedor.iReader.bookbrowser.bean.QueryResult;

class RewardTypeReference extends TypeReference<QueryResult<ChapterRewardManager.RequestRewardBean>> {
    final RewardHttpListener listener;

    RewardTypeReference(RewardHttpListener listener) {
        this.listener = listener;
    }
}
