/*
 * Wraps a Play Billing library SkuDetails behind the SDK's SkuDetails interface, passing getSku
 * straight through.
 */
package com.cs.bd.subscribe.billing.gp.v3;

import com.cs.bd.subscribe.billing.SkuDetails;

/**
 * Google Play的商品信息
 */
public class V3SkuDetails implements SkuDetails {

    private final com.android.billingclient.api.SkuDetails mSkuDetails;

    public V3SkuDetails(com.android.billingclient.api.SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    @Override
    public String getSku() {
        return mSkuDetails.getSku();
    }
}
