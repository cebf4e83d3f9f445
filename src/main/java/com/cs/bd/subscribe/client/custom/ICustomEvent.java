/*
 * Calls an app's custom subscription UI makes into the SDK. onBuyClick passes the chosen item, an
 * oldSku string and the listener for the result.
 */
package com.cs.bd.subscribe.client.custom;

import android.app.Activity;

import com.cs.bd.subscribe.client.param.ISubscribe;
import com.cs.bd.subscribe.client.param.Scene;

/**
 * 自定义订阅界面通知SDK的事件: 展示, 购买, 退出
 */
public interface ICustomEvent {
    void onShow(Scene scene);

    void onBuyClick(Activity activity, Scene scene, SubscribeData.SubscribeItem item, String oldSku, ISubscribe iSubscribe);

    void onExit(Scene scene, ExitStatus exitStatus);
}
