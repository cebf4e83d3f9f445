/*
 * Presents the Billing API through one fixed delegate. The constructor builds a V3Billing from the
 * given context, public key and listener. Every overridden method passes its arguments to that
 * delegate unchanged and returns its result, so behaviour, callbacks and connection state all live
 * there.
 */
package com.cs.bd.subscribe.billing;

import android.content.Context;

import com.cs.bd.subscribe.billing.gp.v3.V3Billing;

import java.util.List;

public final class BillingManager extends Billing {

    /**
     * Created once in the constructor and never replaced; it owns the billing connection, so
     * destroy here ends the delegate's connection.
     */
    private Billing mImpl;

    public BillingManager(
            Context activity,
            String base64PublicKey,
            BillingUpdatesListener updatesListener) {
        // All calls are delegated to mImpl, so this instance keeps no context or listener of its own
        super(null, null);
        mImpl = new V3Billing(activity, base64PublicKey, updatesListener);
    }

    @Override
    public boolean areSubscriptionsSupported() {
        return mImpl.areSubscriptionsSupported();
    }

    @Override
    public void initiatePurchaseFlow(String skuId, String billingType) {
        mImpl.initiatePurchaseFlow(skuId, billingType);
    }

    @Override
    public void initiatePurchaseFlow(String skuId, String oldSku, String billingType) {
        mImpl.initiatePurchaseFlow(skuId, oldSku, billingType);
    }

    @Override
    public void querySkuDetailsAsync(String billingType, List<String> skuList, SkuDetailsResponseListener listener) {
        mImpl.querySkuDetailsAsync(billingType, skuList, listener);
    }

    @Override
    public void queryPurchases() {
        mImpl.queryPurchases();
    }

    @Override
    public void queryAllPurchases(IQueryListener listener) {
        mImpl.queryAllPurchases(listener);
    }

    @Override
    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        mImpl.consumeAsync(purchaseToken, listener);
    }

    @Override
    public void destroy() {
        mImpl.destroy();
    }
}
