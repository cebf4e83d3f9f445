/*
 * Notified as the Play purchase dialog opens.
 */
package com.cs.bd.subscribe.client.param;

/**
 * Google Play支付弹框弹出时的监听
 */
public interface GpStoreDialogListener {
    void onShowGpStoreDialog();
}
