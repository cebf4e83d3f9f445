/*
 * Pairs a status code with the purchases it returned; isValid scans those purchases for a SKU.
 */
package com.cs.bd.subscribe.billing;

import com.cs.bd.subscribe.StatusCode;

import java.util.List;

/**
 * 购买记录查询或购买的结果
 */
public class PurchasesResult {
    private final StatusCode mResponseCode;
    private final List<Purchase> mPurchasesList;

    public PurchasesResult(StatusCode responseCode, List<Purchase> purchasesList) {
        mResponseCode = responseCode;
        mPurchasesList = purchasesList;
    }

    public StatusCode getResponseCode() {
        return mResponseCode;
    }

    public List<Purchase> getPurchasesList() {
        return mPurchasesList;
    }

    public boolean isSuccess() {
        return mResponseCode == StatusCode.OK;
    }

    /**
     * @return 购买记录中是否有该商品
     */
    public boolean isValid(String sku) {
        // A null list counts as no records, so the result is false.
        if (mPurchasesList != null) {
            for (Purchase purchase : mPurchasesList) {
                // Exact, case-sensitive match that stops at the first hit; "a" does not match "A".
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }
}
