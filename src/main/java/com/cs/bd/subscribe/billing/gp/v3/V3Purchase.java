/*
 * Adapts the Play Billing library's Purchase to the SDK's Purchase interface; each getter
 * delegates to the wrapped object. transfer converts a whole list.
 */
package com.cs.bd.subscribe.billing.gp.v3;

import com.cs.bd.subscribe.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play的购买记录
 */
public class V3Purchase implements Purchase {

    private final com.android.billingclient.api.Purchase mPurchase;

    public V3Purchase(com.android.billingclient.api.Purchase purchase) {
        mPurchase = purchase;
    }

    /**
     * @return 转换后的列表, 输入为null时为空列表
     */
    public static List<Purchase> transfer(List<com.android.billingclient.api.Purchase> purchases) {
        // A fresh list is always returned, so callers need no null check. A null input gives size
        // 0, and three purchases give three wrappers in the same order.
        List<Purchase> result = new ArrayList<>();
        if (purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                result.add(new V3Purchase(purchase));
            }
        }
        return result;
    }

    @Override
    public String getSku() {
        return mPurchase.getSku();
    }

    @Override
    public String getOrderId() {
        return mPurchase.getOrderId();
    }

    @Override
    public boolean isAutoRenewing() {
        return mPurchase.isAutoRenewing();
    }

    @Override
    public String toString() {
        // Uses the library object's own text form, which is handy in logs.
        return mPurchase.toString();
    }
}
