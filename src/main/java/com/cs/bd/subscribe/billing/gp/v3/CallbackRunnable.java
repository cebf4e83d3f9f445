/*
 * Pending billing task: run() does the work, and onFail receives a billing response code instead.
 */
package com.cs.bd.subscribe.billing.gp.v3;

/**
 * 连接Google Play失败时会被告知的请求
 */
public abstract class CallbackRunnable implements Runnable {
    public abstract void onFail(int billingResponseCode);
}
