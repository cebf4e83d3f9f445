/*
 * Only value: the user left the custom page with its close button.
 */
package com.cs.bd.subscribe.client.custom;

/**
 * 自定义订阅界面的退出方式
 */
public enum ExitStatus {
    CLOSE_BUTTON
}
