/*
 * App-supplied navigation that EmptyActivity runs once an ad closes.
 */
package com.cs.bd.subscribe.ad;

/**
 * 由应用提供的界面跳转: 目标界面与跳转的执行
 */
public interface IHandleIntent {
    String getTargetActivityName();

    void hanldeIntent();
}
