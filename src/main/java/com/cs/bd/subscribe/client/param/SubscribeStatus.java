/*
 * Result of a purchase attempt. The status code is fixed at construction, while the purchase is
 * attached afterwards with setPurchase and stays null until then.
 */
package com.cs.bd.subscribe.client.param;

import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.Purchase;

/**
 * 订阅结果: 结果码, 成功时带购买信息
 */
public class SubscribeStatus {
    private final StatusCode mStatusCode;
    private Purchase mPurchase;

    public SubscribeStatus(StatusCode statusCode) {
        mStatusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return mStatusCode;
    }

    public Purchase getPurchase() {
        return mPurchase;
    }

    public void setPurchase(Purchase purchase) {
        mPurchase = purchase;
    }
}
