// Stand-in for Google Play billing's BillingFlowParams: the sku, type and replaced sku of a purchase flow.
package com.android.billingclient.api;

/**
 * Unlike the library's builder, this one has no account id or other purchase-flow options beyond
 * sku, type and old sku.
 */
public class BillingFlowParams {

    private String mSku;
    private String mSkuType;
    private String mOldSku;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public String getOldSku() {
        return mOldSku;
    }

    public static class Builder {

        private String mSku;
        private String mSkuType;
        private String mOldSku;

        private Builder() {
        }

        public Builder setSku(String sku) {
            mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            mOldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.mSku = mSku;
            params.mSkuType = mSkuType;
            params.mOldSku = mOldSku;
            return params;
        }
    }
}
