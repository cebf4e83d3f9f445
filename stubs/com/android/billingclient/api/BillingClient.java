// Stand-in for Google Play billing's BillingClient: a local store that answers at once on the
// calling thread, but for the connection, which comes up on the main thread. Purchase flows end
// unpaid (USER_CANCELED) unless a test turned on the pay switch.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /** Response codes. */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Features that can be asked about with isFeatureSupported. */
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // The store, shared by all clients: product skus and owned purchases, each by sku type.
    private static final Map<String, List<String>> sProducts = new HashMap<>();
    private static final Map<String, List<Purchase>> sPurchases = new HashMap<>();
    private static boolean sPayNextPurchaseFlow;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here and every client shares one static store, whereas Play's
     * newBuilder needs the context to bind to the store app.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test only: puts a product of the given type in the store. */
    public static void addProduct(String skuType, String sku) {
        listOf(sProducts, skuType).add(sku);
    }

    /** Test only: puts an owned purchase of the given type in the store. */
    public static void addPurchase(String skuType, Purchase purchase) {
        listOf(sPurchases, skuType).add(purchase);
    }

    /** Test only: the next launchBillingFlow pays, once. */
    public static void payNextPurchaseFlow() {
        sPayNextPurchaseFlow = true;
    }

    /** Test only: empties the store and turns the pay switch off. */
    public static void resetStore() {
        sProducts.clear();
        sPurchases.clear();
        sPayNextPurchaseFlow = false;
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String skuType) {
        List<T> list = map.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            map.put(skuType, list);
        }
        return list;
    }

    /** As on Play, the connection comes up later, on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * A fixed answer here, with only subscriptions supported; Play's client asks the installed
     * store.
     */
    public int isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponse.OK
                : BillingResponse.DEVELOPER_ERROR;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> result = new ArrayList<>();
        List<String> wanted = params.getSkusList();
        List<String> products = sProducts.get(params.getSkuType());
        if (wanted != null && products != null) {
            for (String sku : products) {
                if (wanted.contains(sku)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("productId", sku);
                        json.put("type", params.getSkuType());
                        result.add(new SkuDetails(json.toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, result);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sPayNextPurchaseFlow) {
            mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        sPayNextPurchaseFlow = false;
        String skuType = params.getSkuType();
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", params.getSku());
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("autoRenewing", SkuType.SUBS.equals(skuType));
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        addPurchase(skuType, purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        mListener.onPurchasesUpdated(BillingResponse.OK, purchases);
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = sPurchases.get(skuType);
        List<Purchase> result = new ArrayList<>(owned == null ? Collections.<Purchase>emptyList() : owned);
        return new Purchase.PurchasesResult(BillingResponse.OK, result);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (List<Purchase> purchases : sPurchases.values()) {
            Iterator<Purchase> iterator = purchases.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getPurchaseToken().equals(purchaseToken)) {
                    iterator.remove();
                    listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                    return;
                }
            }
        }
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {

        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * No listener check here. Play's Builder.build throws IllegalArgumentException when no
         * purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
