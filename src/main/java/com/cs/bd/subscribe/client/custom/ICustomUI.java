/*
 * App-implemented page that the SDK shows with data and event callbacks.
 */
package com.cs.bd.subscribe.client.custom;

/**
 * 自定义订阅界面
 */
public interface ICustomUI {
    void show(SubscribeData subscribeData, ICustomEvent iCustomEvent);
}
