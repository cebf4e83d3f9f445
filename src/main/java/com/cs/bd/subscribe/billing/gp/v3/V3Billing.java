/*
 * Drives Google Play billing through BillingClient and reports results in this package's own
 * types. The constructor builds the client with this object as purchase listener and opens a
 * connection; once setup succeeds, the updates listener is told setup finished and purchases are
 * queried. Each request is wrapped in a Runnable and given to executeServiceRequest, which runs it
 * at once while connected or opens a new connection first. When a public key was given, query and
 * purchase results are filtered by signature into the shared mPurchases list, then converted by
 * V3Purchase.transfer and sent to mBillingUpdatesListener and, for queries, to the listener stored
 * by queryAllPurchases.
 */
package com.cs.bd.subscribe.billing.gp.v3;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.SubscribeHelper;
import com.cs.bd.subscribe.billing.Billing;
import com.cs.bd.subscribe.billing.PurchasesResult;
import com.cs.bd.subscribe.billing.Security;
import com.cs.bd.subscribe.statistic.pay.Statistc59;
import com.cs.bd.subscribe.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * v3版本的Billing的具体实现
 */
public class V3Billing extends Billing implements PurchasesUpdatedListener {

    /**
     * Means no setup result yet: it is the starting value of mBillingClientResponseCode and the
     * code mapped through StatusCode.getFromBillingResponse when the service disconnects.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private BillingClient mBillingClient;

    /**
     * Set true only by a successful setup callback and false on disconnection;
     * executeServiceRequest reads it to choose between running a request at once and reconnecting
     * first.
     */
    private boolean mIsServiceConnected;

    /**
     * Holds the code of the latest setup callback, OK or not, and stays -1 until the first one
     * arrives; a disconnection does not change it.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Public key for signature checks; when it is empty or null, purchase lists are passed on
     * without filtering.
     */
    private String mSignatureBase64;

    /**
     * Scratch list shared by query and purchase-update handling: it is cleared, refilled with the
     * purchases whose signatures verify, then used as the result list, so each new result replaces
     * the previous contents.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Set by queryAllPurchases and kept, so after one call it also receives later queryPurchases
     * results, setup failures and disconnections.
     */
    private IQueryListener mQueryListener;

    public V3Billing(Context activity,
                     String base64PublicKey,
                     BillingUpdatesListener updatesListener) {
        super(activity, updatesListener);
        Logger.d("Creating Billing client.");
        mSignatureBase64 = base64PublicKey;
        // Registering this object as the PurchasesUpdatedListener is what routes the outcome of
        // launchBillingFlow into onPurchasesUpdated.
        mBillingClient = BillingClient
                .newBuilder(mActivity.get())
                .setListener(this)
                .build();
        Logger.d("Starting setup.");
        // This is a plain Runnable, so it runs only on a successful setup; a failed setup reaches
        // listeners only through the failure reporting in startServiceConnection.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                if (null != mBillingUpdatesListener) {
                    // Notifying the listener that billing client is ready
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.d("Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    /**
     * Runs executeOnSuccess once setup reports OK; on failure a CallbackRunnable gets onFail with
     * the setup code, or -1 on disconnection, while a plain Runnable is dropped. Whatever the
     * request was, each failed setup and each disconnection also send a PurchasesResult with no
     * purchases to both listeners, so a failed SKU query or purchase launch shows up there as a
     * failed purchase query.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Logger.d("Billing Service Connection Setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    if (executeOnSuccess instanceof CallbackRunnable) {
                        ((CallbackRunnable) executeOnSuccess).onFail(billingResponseCode);
                    }
                }
                // Recorded after the request has run, so code inside executeOnSuccess still sees
                // the previous value through getBillingClientResponseCode.
                mBillingClientResponseCode = billingResponseCode;
                if (mBillingUpdatesListener != null) {
                    if (billingResponseCode != BillingClient.BillingResponse.OK) {
                        mBillingUpdatesListener.onQueryPurchasesFinished(
                                new PurchasesResult(StatusCode.getFromBillingResponse(billingResponseCode),
                                        null));
                    }
                }
                if (mQueryListener != null) {
                    if (billingResponseCode != BillingClient.BillingResponse.OK) {
                        mQueryListener.onQueryPurchasesFinished(new PurchasesResult(StatusCode.getFromBillingResponse(billingResponseCode), null));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.d("Billing Service Disconnected...");
                mIsServiceConnected = false;
                if (executeOnSuccess instanceof CallbackRunnable) {
                    ((CallbackRunnable) executeOnSuccess).onFail(BILLING_MANAGER_NOT_INITIALIZED);
                }
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onQueryPurchasesFinished(new PurchasesResult(StatusCode.getFromBillingResponse(BILLING_MANAGER_NOT_INITIALIZED), null));
                }
                if (mQueryListener != null) {
                    mQueryListener.onQueryPurchasesFinished(new PurchasesResult(StatusCode.getFromBillingResponse(BILLING_MANAGER_NOT_INITIALIZED), null));
                }
            }
        });
    }

    @Override
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new com.android.billingclient.api.SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                StatusCode statusCode = StatusCode.getFromBillingResponse(responseCode);
                                // A null list is forwarded as null, while an empty one becomes an
                                // empty ArrayList, so callers can tell the two apart; otherwise
                                // each item is wrapped as V3SkuDetails in the same order.
                                if (skuDetailsList == null) {
                                    listener.onSkuDetailsResponse(statusCode, null);
                                } else {
                                    ArrayList<com.cs.bd.subscribe.billing.SkuDetails> data = new ArrayList<>();
                                    for (SkuDetails item : skuDetailsList) {
                                        data.add(new V3SkuDetails(item));
                                    }
                                    listener.onSkuDetailsResponse(statusCode, data);
                                }
                            }
                        });
            }
        };
        // queryRequest is a plain Runnable, so if reconnecting fails this listener is never
        // called; the failure reaches only the purchase-query listeners.
        executeServiceRequest(queryRequest);
    }

    @Override
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        // A null old SKU means there is nothing to replace, which the log line in the
        // three-argument form reports as false.
        initiatePurchaseFlow(skuId, null, billingType);
    }

    @Override
    public void initiatePurchaseFlow(final String skuId, final String oldSku, @BillingClient.SkuType final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Logger.d("Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).setOldSku(oldSku).build();
                SubscribeHelper.onShowGpStoreDialog();
                // The stored context is cast to Activity, so this path needs the manager to have
                // been built from an Activity; the outcome arrives later in onPurchasesUpdated,
                // not as a return value.
                mBillingClient.launchBillingFlow((Activity) mActivity.get(), purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    @Override
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult
                        = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Logger.i("Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Logger.i("Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    Logger.i("Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + (subscriptionResult.getPurchasesList() != null ? subscriptionResult.getPurchasesList().size() : " is null"));

                    // Subscriptions are added in place to the in-app result's list, so the final
                    // result keeps the in-app response code; a subscription error is only logged
                    // and leaves the in-app purchases alone. Example: 2 in-app and 1 subscription
                    // purchase give one list of 3.
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        Logger.e("Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    Logger.i("Skipped subscription purchases query since they are not supported");
                } else {
                    Logger.w("queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                // Every branch ends here, so each query that runs ends with one report to each
                // listener that is set, including when the in-app query failed.
                onQueryPurchasesFinished(purchasesResult);
            }
        };
        executeServiceRequest(queryToExecute);
    }

    @Override
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        // Unlike the other requests this is a CallbackRunnable, so a failed or lost connection
        // still answers listener through onFail with the mapped code and the original token.
        final CallbackRunnable consumeRequest = new CallbackRunnable() {
            @Override
            public void onFail(int billingResponseCode) {
                listener.onConsumeResponse(StatusCode.getFromBillingResponse(billingResponseCode), purchaseToken);
            }

            @Override
            public void run() {
                // Consume the purchase async

                Logger.d("Launching in-app consume request.");
                mBillingClient.consumeAsync(purchaseToken, new com.android.billingclient.api.ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        // The caller's listener is told first, then the updates listener gets the
                        // same token and status through onConsumeFinished.
                        listener.onConsumeResponse(StatusCode.getFromBillingResponse(responseCode), purchaseToken);
                        if (mBillingUpdatesListener != null) {
                            mBillingUpdatesListener.onConsumeFinished(purchaseToken, StatusCode.getFromBillingResponse(responseCode));
                        }
                    }
                });
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        int responseCode = result.getResponseCode();
        // mBillingClient is null after a completed destroy, so a late result is reported to both
        // listeners as a failure with its response code instead of being processed.
        if (mBillingClient == null || responseCode != BillingClient.BillingResponse.OK) {
            Logger.w("Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onQueryPurchasesFinished(new PurchasesResult(StatusCode.getFromBillingResponse(responseCode), null));
            }
            if (mQueryListener != null) {
                mQueryListener.onQueryPurchasesFinished(new PurchasesResult(StatusCode.getFromBillingResponse(responseCode), null));
            }
            return;
        }

        Logger.d("Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        List<Purchase> purchases = result.getPurchasesList();
        // With a key, only verified purchases pass: three purchases with one bad signature leave
        // two in mPurchases, and only those two are converted. Without a key, the raw list is
        // converted as it is.
        if (!TextUtils.isEmpty(mSignatureBase64)) {
            mPurchases.clear();
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            purchases = mPurchases;
        }
        List<com.cs.bd.subscribe.billing.Purchase> data = V3Purchase.transfer(purchases);
        PurchasesResult ret = new PurchasesResult(StatusCode.getFromBillingResponse(responseCode), data);

        if (null != mBillingUpdatesListener) {
            mBillingUpdatesListener.onQueryPurchasesFinished(ret);
        }
        if (mQueryListener != null) {
            mQueryListener.onQueryPurchasesFinished(ret);
        }
        if (ret != null) {
            List<com.cs.bd.subscribe.billing.Purchase> mPurchaseList = ret.getPurchasesList();
            // After both listeners are notified, each reported purchase is also uploaded as a
            // pay-check statistic with its SKU and order id.
            for (int i = 0; i < mPurchaseList.size(); i++) {
                com.cs.bd.subscribe.billing.Purchase purchase = mPurchaseList.get(i);
                Statistc59.uploadPayCheckSuccess(mActivity.get(), purchase.getSku(), purchase.getOrderId());
            }
        }

        if (ret != null && ret.getPurchasesList() != null) {
            Logger.e("购买的商品集合大小:" + ret.getPurchasesList().size());
            for (com.cs.bd.subscribe.billing.Purchase purchase : ret.getPurchasesList()) {
                Logger.e("购买的商品信息Item:" + purchase.toString());
            }
        }
    }

    /**
     * Requests are not queued: each call while disconnected starts its own connection attempt, and
     * its Runnable then runs inside that setup callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    public Context getContext() {
        return mActivity.get();
    }

    /**
     * 结束服务
     */
    @Override
    public void destroy() {
        Logger.d("Destroying the manager.");
        // The connection is ended and the client dropped only when the client reports ready;
        // otherwise mBillingClient stays set.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            // Purchase-flow results pass through the same signature filter and conversion as query
            // results, but go only to mBillingUpdatesListener.
            if (!TextUtils.isEmpty(mSignatureBase64)) {
                mPurchases.clear();
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                purchases = mPurchases;
            }
            List<com.cs.bd.subscribe.billing.Purchase> data = V3Purchase.transfer(purchases);
            PurchasesResult result = new PurchasesResult(StatusCode.getFromBillingResponse(responseCode), data);
            if (null != mBillingUpdatesListener) {
                mBillingUpdatesListener.onPurchasesUpdated(result);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Logger.i("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            if (null != mBillingUpdatesListener) {
                mBillingUpdatesListener.onPurchasesUpdated(new PurchasesResult(StatusCode.getFromBillingResponse(responseCode), null));
            }
        } else {
            Logger.w("onPurchasesUpdated() got unknown resultCode: " + responseCode);
            if (null != mBillingUpdatesListener) {
                mBillingUpdatesListener.onPurchasesUpdated(new PurchasesResult(StatusCode.getFromBillingResponse(responseCode), null));
            }
        }
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * It's recommended to move this check into your backend.</p>
     *
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.i("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            // Purchases with bad signatures are only logged and dropped, so they never reach any
            // listener.
            return;
        }

        Logger.d("Got a verified purchase: " + purchase);
        mPurchases.add(purchase);
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.</p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64)) {
            Logger.w("no base64PublicKey, skip verifying signature!");
            return true;
        }
        return Security.verifyPurchase(mSignatureBase64, signedData, signature);
    }

    /**
     * @return 是否支持订阅商品的购买
     */
    @Override
    public boolean areSubscriptionsSupported() {
        // The client is asked on every call rather than the answer being cached; only OK counts as
        // support, and any other code is logged and treated as unsupported.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Logger.w("areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponse.OK;
    }

    public int getBillingClientResponseCode() {
        // Gives -1 before the first setup callback, otherwise the latest setup code, which can be
        // outdated after a disconnection.
        return mBillingClientResponseCode;
    }

    @Override
    public void queryAllPurchases(IQueryListener listener) {
        // The listener replaces any earlier one and is not cleared afterward; the query then takes
        // the normal path, so this listener gets the same results as mBillingUpdatesListener.
        mQueryListener = listener;
        queryPurchases();
    }
}
