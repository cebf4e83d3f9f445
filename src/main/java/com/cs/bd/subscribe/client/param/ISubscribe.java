/*
 * Receives the outcome of a single subscription attempt.
 */
package com.cs.bd.subscribe.client.param;

/**
 * 订阅结果的监听
 */
public interface ISubscribe {
    void onSubscribeFinish(SubscribeStatus subscribeStatus);
}
