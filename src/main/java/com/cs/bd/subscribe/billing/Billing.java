/*
 * Store-neutral billing client; a concrete subclass talks to the store and reports back through
 * the listeners declared here. Connection and purchase-flow events go to the
 * BillingUpdatesListener passed to the constructor. Per-call queries and consumes answer through
 * the listener passed to that call.
 */
package com.cs.bd.subscribe.billing;

import android.content.Context;

import com.cs.bd.subscribe.StatusCode;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 内购的抽象: 连接, 查询商品与购买记录, 发起购买, 消耗
 */
public abstract class Billing {

    /**
     * A weak reference, so billing does not keep the context alive; get() can return null once the
     * context has been collected.
     */
    protected final WeakReference<Context> mActivity;
    protected final BillingUpdatesListener mBillingUpdatesListener;

    public Billing(Context activity, BillingUpdatesListener updatesListener) {
        mActivity = new WeakReference<>(activity);
        mBillingUpdatesListener = updatesListener;
    }

    public abstract boolean areSubscriptionsSupported();

    public abstract void initiatePurchaseFlow(String skuId, String billingType);

    public abstract void initiatePurchaseFlow(String skuId, String oldSku, String billingType);

    public abstract void querySkuDetailsAsync(String billingType, List<String> skuList, SkuDetailsResponseListener listener);

    public abstract void queryPurchases();

    public abstract void queryAllPurchases(IQueryListener listener);

    public abstract void consumeAsync(String purchaseToken, ConsumeResponseListener listener);

    public abstract void destroy();

    /**
     * Long-lived listener for connection setup, purchase updates, consumes and purchase queries,
     * unlike the one-off listeners passed to single calls below.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, StatusCode result);

        void onPurchasesUpdated(PurchasesResult purchasesResult);

        void onQueryPurchasesFinished(PurchasesResult purchasesResult);
    }

    public interface IQueryListener {
        void onQueryPurchasesFinished(PurchasesResult purchasesResult);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(StatusCode responseCode, List<SkuDetails> skuDetailsList);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(StatusCode responseCode, String purchaseToken);
    }
}
