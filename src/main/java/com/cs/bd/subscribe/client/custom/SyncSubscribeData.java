/*
 * Immutable result of a synchronous fetch. Check getStatusCode before using getSubscribeData,
 * which can be null.
 */
package com.cs.bd.subscribe.client.custom;

import com.cs.bd.subscribe.StatusCode;

/**
 * 同步获取的订阅数据, 结果码不为OK时数据为null
 */
public class SyncSubscribeData {
    private final StatusCode mStatusCode;
    private final SubscribeData mSubscribeData;

    public SyncSubscribeData(StatusCode statusCode, SubscribeData subscribeData) {
        mStatusCode = statusCode;
        mSubscribeData = subscribeData;
    }

    public StatusCode getStatusCode() {
        return mStatusCode;
    }

    public SubscribeData getSubscribeData() {
        return mSubscribeData;
    }
}
