/*
 * Chooses a subscribe configuration for each request and shows it. A process-wide singleton is
 * filled by init with client info, the assets config and a billing manager. getSyncSubscribeData
 * and launchSubscribe both go through resolve. resolve picks the local or online SAbBean610
 * according to the params' strategy, turns the scene's entry into SubscribeData and records each
 * item's sku type for getSkuTypeByCache. launchSubscribe then shows the data through the scene's
 * custom UI, with CustomEvent handling statistics and the Google Play purchase, or else through
 * SubscribeActivity. init must run first; until then every request ends with SDK_NOT_INIT.
 */
package com.cs.bd.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.subscribe.abtest.SAbBean610;
import com.cs.bd.subscribe.abtest.SubscribeAbTestRequest;
import com.cs.bd.subscribe.activity.SubscribeActivity;
import com.cs.bd.subscribe.billing.Billing;
import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.billing.Purchase;
import com.cs.bd.subscribe.billing.PurchasesResult;
import com.cs.bd.subscribe.client.ClientInfo;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.client.custom.ExitStatus;
import com.cs.bd.subscribe.client.custom.ICustomEvent;
import com.cs.bd.subscribe.client.custom.ICustomUI;
import com.cs.bd.subscribe.client.custom.SubscribeData;
import com.cs.bd.subscribe.client.custom.SyncSubscribeData;
import com.cs.bd.subscribe.client.param.ISubscribe;
import com.cs.bd.subscribe.client.param.Scene;
import com.cs.bd.subscribe.client.param.SubscribeParams;
import com.cs.bd.subscribe.client.param.SubscribeStatus;
import com.cs.bd.subscribe.data.LocalConfig;
import com.cs.bd.subscribe.data.SplashResourses;
import com.cs.bd.subscribe.download.DownloadManager;
import com.cs.bd.subscribe.statistic.Statistics;
import com.cs.bd.subscribe.statistic.pay.Statistc59;
import com.cs.bd.subscribe.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 订阅SDK的核心: 初始化, 订阅数据的选取与订阅界面的拉起
 */
public class SubscribeManager {

    /** 订阅的在线配置是否正在请求 */
    public static volatile boolean isLoadingCfg = false;

    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static SubscribeManager sInstance;

    private final Context mContext;
    private final LocalConfig mLocalConfig;
    private final Product mProduct;
    private ClientInfo mClientInfo;
    private BillingManager mBillingManager;
    /** 已交出的订阅项的类型: sku -> "1"订阅, "2"一次性商品 */
    private final Map<String, String> mSkuTypes = new HashMap<>();

    private SubscribeManager(Context context) {
        // Prefers the application context so the singleton does not hold an Activity. Falls back
        // to the given context only when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocalConfig = new LocalConfig(mContext);
        mProduct = new Product(mContext);
    }

    public static synchronized SubscribeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscribeManager(context);
        }
        return sInstance;
    }

    /**
     * Calling init again replaces the client info, reloads the assets config and builds a new
     * BillingManager.
     */
    public void init(ClientInfo clientInfo) {
        Logger.i("SubscribeManager.init ", clientInfo.toString());
        mClientInfo = clientInfo;
        mLocalConfig.setUtmSource(clientInfo.utmSrcInfo);
        mLocalConfig.setIsUpgrade(clientInfo.isUpgrade);
        mLocalConfig.setInstallTimeStamp(clientInfo.installTimeStamp);
        // Loads the assets config before any request so that SAbBean610.getLocal has data for the
        // LocalData strategy and for fallback lookups.
        loadLocalCfg();
        Statistics.upSdkInit(mContext);
        // This manager gets no update listener. Purchases started from a custom UI use their own
        // BillingManager, built in CustomEvent.onBuyClick.
        mBillingManager = new BillingManager(mContext, clientInfo.gpBillingBse64PublicKey, null);
    }

    /**
     * 读取assets中的本地配置: "610"为订阅配置, 带moduleId的为开屏素材
     */
    private void loadLocalCfg() {
        try {
            // The assets file name comes from a string resource. Any failure to open, read or
            // parse the file is only logged, and the local config stays unset.
            InputStream in = mContext.getAssets().open(mContext.getString(com.gg0.android.cfg.R.string.splash_resources_name));
            byte[] bytes = new byte[in.available()];
            int len = in.read(bytes);
            in.close();
            JSONObject json = new JSONObject(new String(bytes, 0, len, "UTF-8"));
            if (json.has(SubscribeAbTestRequest.SID_SUBSCRIBE)) {
                // Passing true makes this the in-memory local config, which is never saved to
                // preferences.
                SAbBean610.updateSAbBean610(mContext, json.getJSONObject(SubscribeAbTestRequest.SID_SUBSCRIBE), true);
            }
            // Splash resources from assets are applied only when SplashResourses.getInstance
            // returns null.
            if (SplashResourses.getInstance(mContext) == null) {
                SplashResourses.updateSplashResourses(mContext, json, true);
            }
        } catch (Exception e) {
            Logger.e("load local cfg failed: " + e);
        }
    }

    public LocalConfig getLocalConfig() {
        return mLocalConfig;
    }

    public Product getProduct() {
        return mProduct;
    }

    public boolean isTestServer() {
        return mClientInfo != null && mClientInfo.isTestServer;
    }

    public String getGpBillingBse64PublicKey() {
        return mClientInfo == null ? null : mClientInfo.gpBillingBse64PublicKey;
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * @return "1"订阅, "2"一次性商品, "-1"未知
     */
    public String getSkuTypeByCache(String sku) {
        // Returns "-1" for any sku that resolve has not yet handed out in this process, because
        // the map lives only in memory.
        String type = mSkuTypes.get(sku);
        return type == null ? "-1" : type;
    }

    /**
     * Returns the chosen data and its code without showing anything. For any code other than OK,
     * the data is null.
     */
    public SyncSubscribeData getSyncSubscribeData(Context context, SubscribeParams params) {
        Resolved resolved = resolve(params);
        return new SyncSubscribeData(resolved.code, resolved.data);
    }

    public void launchSubscribe(Context context, SubscribeParams params) {
        Resolved resolved = resolve(params);
        // On failure the caller's ISubscribe receives the code at once. If the params or their
        // ISubscribe are null, the failure is only logged.
        if (resolved.code != StatusCode.OK) {
            Logger.w("launchSubscribe failed: " + resolved.code.msg);
            if (params != null && params.iSubscribe != null) {
                params.iSubscribe.onSubscribeFinish(new SubscribeStatus(resolved.code));
            }
            return;
        }
        // "2" marks data built from the assets config and "1" marks online data. The value goes to
        // statistics and to SubscribeActivity.
        String cfgType = resolved.data.isLocalData() ? "2" : "1";
        // A custom UI for this style takes precedence; SubscribeActivity is used only when
        // getCustomUI returns null.
        ICustomUI customUI = params.scene.getCustomUI(resolved.style);
        if (customUI != null) {
            customUI.show(resolved.data, new CustomEvent(params, resolved, cfgType));
            return;
        }
        // Data and params reach SubscribeActivity through static setters, not the intent, so they
        // must be set before startActivity.
        SubscribeActivity.setSubscribeData(resolved.data);
        SubscribeActivity.setSubscribeParams(params);
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra("showStyle", resolved.style);
        intent.putExtra("cfgType", cfgType);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 在线配置正在请求时最多等待maxWaitingTimes毫秒, 再在主线程拉起订阅
     */
    public void launchSubscribe(final Context context, final SubscribeParams params, final long maxWaitingTimes) {
        // Waits on a new thread so the caller is not blocked. For example, with maxWaitingTimes
        // 3000 and loading that ends after 400 ms, the wait lasts about 400 ms. The launch still
        // happens if loading is unfinished at the deadline, and it then uses whatever config is
        // already there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + maxWaitingTimes;
                while (isLoadingCfg && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, but the launch still goes ahead.
                        break;
                    }
                }
                // Posts to the main looper because the launch may start an Activity or show a
                // custom UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        launchSubscribe(context, params);
                    }
                });
            }
        }).start();
    }

    /** 一次订阅请求选出的配置 */
    private static class Resolved {
        /**
         * The code is OK only when data and style have been set; otherwise data stays null and
         * style stays 0.
         */
        StatusCode code;
        SubscribeData data;
        int style;
    }

    /**
     * Checks run in this order: SDK not initialised, missing scene or ISubscribe, no config for
     * the scene, switch closed, no items. The first check that fails sets the code.
     */
    private Resolved resolve(SubscribeParams params) {
        Resolved resolved = new Resolved();
        resolved.code = StatusCode.OK;
        if (mClientInfo == null) {
            resolved.code = StatusCode.SDK_NOT_INIT;
            return resolved;
        }
        if (params == null || params.scene == null || params.iSubscribe == null) {
            resolved.code = StatusCode.INVALID_PARAM;
            return resolved;
        }
        int sceneId = params.scene.getId();
        SAbBean610 local = SAbBean610.getLocal();
        SAbBean610 online = SAbBean610.getOnline(mContext);
        SAbBean610 bean;
        // For example, take an online config that lacks scene 5 and a local one that has it.
        // OnlineDataAndLocalData falls back to local, while the default branch keeps the online
        // bean and ends with CUSTOM_SENCE_CONFIG_NOT_FOUND.
        if (params.configStrategy == SubscribeParams.ConfigStrategy.LocalData) {
            bean = local;
        } else if (params.configStrategy == SubscribeParams.ConfigStrategy.OnlineDataAndLocalData) {
            bean = online != null && online.getCfg(sceneId) != null ? online : local;
        } else {
            bean = online != null ? online : local;
        }
        JSONObject cfg = bean == null ? null : bean.getCfg(sceneId);
        if (cfg == null) {
            resolved.code = StatusCode.CUSTOM_SENCE_CONFIG_NOT_FOUND;
        } else if (cfg.optInt("switch", 1) == 0) {
            resolved.code = StatusCode.SUBSCRIBE_SWITCH_IS_COLOSE;
        } else {
            // The reference comparison marks the data as local exactly when the chosen bean is the
            // assets config.
            SubscribeData data = SAbBean610.toSubscribeData(cfg, bean == local);
            // Returns before caching sku types, so with an empty item list nothing is recorded and
            // the data stays null.
            if (data.getSubscribeItems().isEmpty()) {
                resolved.code = StatusCode.SUBSCRIBE_DATA_IS_NULL;
                return resolved;
            }
            data.setVideoFilePath(DownloadManager.getInstance(mContext).getFilePath(data.getVideoUrl()));
            for (SubscribeData.SubscribeItem item : data.getSubscribeItems()) {
                // "inapp" maps to "2"; any other value, including the default "subs", maps to "1".
                // If a sku is seen again, its latest type replaces the old one.
                mSkuTypes.put(item.getSubscribeId(), "inapp".equals(item.getSkuType()) ? "2" : "1");
            }
            resolved.data = data;
            // The style is 0 when the key is missing.
            resolved.style = cfg.optInt("style");
        }
        return resolved;
    }

    /**
     * SDK处理自定义订阅界面的事件: 统计, Google Play购买与结果回调
     */
    private class CustomEvent implements ICustomEvent {
        private final SubscribeParams mParams;
        private final Resolved mResolved;
        private final String mCfgType;
        /**
         * Holds the result of the latest purchase callback. onExit reports it in place of a plain
         * close, so a user who bought and then closed is reported with the purchase status.
         */
        private SubscribeStatus mLastStatus;

        CustomEvent(SubscribeParams params, Resolved resolved, String cfgType) {
            mParams = params;
            mResolved = resolved;
            mCfgType = cfgType;
        }

        private String position(Scene scene) {
            // Scene 3 with param "abc" gives "3_abc"; with a null param it gives "3".
            return scene.getId() + (scene.getParam() == null ? "" : ("_" + scene.getParam()));
        }

        @Override
        public void onShow(Scene scene) {
            // The style label is "1." followed by the style, for example "1.2" for style 2.
            Statistics.upSubPageShow(mContext, "1", position(scene), "1." + mResolved.style, mCfgType, null);
        }

        @Override
        public void onBuyClick(Activity activity, final Scene scene, final SubscribeData.SubscribeItem item, String oldSku, final ISubscribe iSubscribe) {
            // The last argument joins the cached sku type and the sku, for example "1-vip_week"
            // for a subscription item.
            Statistics.upBtClick(mContext, String.valueOf(item.getPriceId()), position(scene), "1." + mResolved.style, mCfgType,
                    getSkuTypeByCache(item.getSubscribeId()) + "-" + item.getSubscribeId());
            Statistc59.uploadGpPayClick(mContext, item.getSubscribeId(), null);
            // Builds a new BillingManager on each click, bound to the clicking Activity. Only
            // onPurchasesUpdated acts on results.
            BillingManager billing = new BillingManager(activity, getGpBillingBse64PublicKey(), new Billing.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                }

                @Override
                public void onConsumeFinished(String token, StatusCode result) {
                }

                @Override
                public void onPurchasesUpdated(PurchasesResult purchasesResult) {
                    SubscribeStatus status = new SubscribeStatus(purchasesResult.getResponseCode());
                    String tab = String.valueOf(purchasesResult.getResponseCode().codeValue);
                    // A non-OK result is uploaded as state "2", with the response code as tab.
                    if (purchasesResult.getResponseCode() != StatusCode.OK) {
                        Statistics.upPayState(mContext, "2", item.getSubscribeId(), item.getSkuType(), tab, position(scene),
                                "1." + mResolved.style, "", mCfgType);
                    }
                    if (purchasesResult.getPurchasesList() != null) {
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            // Only purchases of this item's sku are attached and reported as state
                            // "1". If several match, the status keeps the last one.
                            if (item.getSubscribeId().equals(purchase.getSku())) {
                                status.setPurchase(purchase);
                                Statistc59.uploadGpPaySuccess(mContext, purchase.getSku(), purchase.getOrderId());
                                Statistics.upPayState(mContext, "1", item.getSubscribeId(), item.getSkuType(), tab, position(scene),
                                        "1." + mResolved.style, purchase.getOrderId(), mCfgType);
                            }
                        }
                    }
                    mLastStatus = status;
                    // Reports to the ISubscribe passed with the click, while onExit reports to the
                    // one in the params.
                    iSubscribe.onSubscribeFinish(status);
                }

                @Override
                public void onQueryPurchasesFinished(PurchasesResult purchasesResult) {
                }
            });
            billing.initiatePurchaseFlow(item.getSubscribeId(), oldSku, item.getSkuType());
        }

        @Override
        public void onExit(Scene scene, ExitStatus exitStatus) {
            Statistics.upSubPageClose(mContext, String.valueOf(mResolved.data.getCloseButtonPosition()), position(scene),
                    "1." + mResolved.style, mCfgType, null);
            // Without any purchase callback, the close is reported as USER_CLOSED_SUBSCRIBE.
            mParams.iSubscribe.onSubscribeFinish(mLastStatus != null ? mLastStatus
                    : new SubscribeStatus(StatusCode.USER_CLOSED_SUBSCRIBE));
        }
    }
}
