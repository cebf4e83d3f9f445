/*
 * Routes an app's calls into a subscription SDK and decides, on screen changes, whether to put a
 * subscription page or a full-screen ad in front of the next screen. init readies SubscribeManager
 * and hooks activity lifecycle callbacks. setUtmSource stores the source, then starts the A/B
 * config requests. startActivity reads those configs (SAbBean634) and hands off to
 * showSubscribeScene or showAd, or runs the intent directly. Every path is meant to end in
 * IHandleIntent.hanldeIntent, called either here or from an ad or subscription callback.
 * hanldeAdLoad preloads ads for configured modules. The only shared state is two static fields:
 * the store-dialog listener and the last built Scene.
 */
package com.cs.bd.subscribe;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.cs.bd.subscribe.abtest.AbController;
import com.cs.bd.subscribe.abtest.AbTestRequest;
import com.cs.bd.subscribe.abtest.SAbBean634;
import com.cs.bd.subscribe.abtest.SubscribeAbTestRequest;
import com.cs.bd.subscribe.activity.EmptyActivity;
import com.cs.bd.subscribe.ad.FullScreenAdController;
import com.cs.bd.subscribe.ad.FullScreenAdHelper;
import com.cs.bd.subscribe.ad.IAdvertResultListener;
import com.cs.bd.subscribe.ad.IHandleIntent;
import com.cs.bd.subscribe.billing.Billing;
import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.billing.Purchase;
import com.cs.bd.subscribe.billing.PurchasesResult;
import com.cs.bd.subscribe.client.ClientInfo;
import com.cs.bd.subscribe.client.UtmSrcInfo;
import com.cs.bd.subscribe.client.custom.ICustomEvent;
import com.cs.bd.subscribe.client.custom.ICustomUI;
import com.cs.bd.subscribe.client.custom.SubscribeData;
import com.cs.bd.subscribe.client.custom.SyncSubscribeData;
import com.cs.bd.subscribe.client.param.CustomeStyleScene;
import com.cs.bd.subscribe.client.param.GpStoreDialogListener;
import com.cs.bd.subscribe.client.param.ISubscribe;
import com.cs.bd.subscribe.client.param.Scene;
import com.cs.bd.subscribe.client.param.SubscribeParams;
import com.cs.bd.subscribe.client.param.SubscribeStatus;
import com.cs.bd.subscribe.statistic.Statistics;
import com.cs.bd.subscribe.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 提供给外部调用的帮助类
 *
 */
public class SubscribeHelper {

    /**
     * A single static slot: registering replaces any earlier listener, and unregistering clears it
     * for every caller.
     */
    private static GpStoreDialogListener gpListener;



    /**
     * 初始化订阅sdk，使订阅sdk可用
     *
     * @param context
     */
    public static void init(@NonNull Context context, @NonNull ClientInfo clientInfo) {
        // The manager is initialised with the client info before the lifecycle hook is added. Each
        // call to init registers a new callbacks object on the Application.
        SubscribeManager.getInstance(context).init(clientInfo);

        // Walks the context's wrapper chain to find the Application. If none is found, the SDK is
        // still initialised but no lifecycle callbacks are registered.
        final Application application = resolveApplication(context);

        if (application != null) {
            application.registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks(application));
        }
    }




    /**
     * 设置渠道来源信息
     *
     * @param context
     * @param info
     */
    public static void setUtmSource(@NonNull Context context, UtmSrcInfo info) {
        Logger.i("SubscribeHelper:setUtmSource ", info != null ? info.toString() : "null");

        // The source is written to local config before the two requests below start, so they run
        // after it is stored.
        SubscribeManager.getInstance(context).getLocalConfig().setUtmSource(info);

        // 调用SDK端的请求，拿到对应的默认订阅自增得数据以及格式
        new SubscribeAbTestRequest(context).startRequest();
        new AbTestRequest(context).startRequest();

    }

    /**
     * 获取订阅信息并唤起订阅界面
     *
     * @param context
     * @param params
     */
    public static void launchSubscribe(@NonNull Context context, SubscribeParams params) {

        Statistics.upSubBegin(context);

        Logger.i("SubscribeHelper.launchSubscribe");
        SubscribeManager.getInstance(context).launchSubscribe(context, params);

    }

    /**
     * 获取订阅信息并唤起订阅界面
     *
     * @param context
     * @param params
     */
    public static void launchSubscribe(@NonNull Context context, SubscribeParams params, long maxWaitingTimes) {
        Logger.i("subscribeHelper.launchSubscribe -> maxWaitingTimes : " + maxWaitingTimes);
        // A zero or negative wait falls through to the plain overload. For example,
        // maxWaitingTimes 0 takes the else branch. Both branches record upSubBegin exactly once.
        if (maxWaitingTimes > 0) {

            Statistics.upSubBegin(context);

            SubscribeManager.getInstance(context).launchSubscribe(context, params, maxWaitingTimes);
        } else {
            launchSubscribe(context, params);
        }
    }



    /**
     * 注册弹出外部弹框监听器，弹出IAB界面的时候回调
     */
    public static void registerGpStoreDialogListener(GpStoreDialogListener gpStoreDialogListener) {
        gpListener = gpStoreDialogListener;
    }

    public static void unregisterGpStoreDialogListener() {
        gpListener = null;
    }

    /**
     * Does nothing while no listener is registered.
     */
    public static void onShowGpStoreDialog() {
        if (gpListener != null) {
            gpListener.onShowGpStoreDialog();
        }
    }



    /**
     * 同步获取订阅信息带数据回来
     *
     * @param context
     * @param params
     */
    public static SyncSubscribeData getSyncSubscribeDate(@NonNull Context context, SubscribeParams params) {
        Logger.i("SubscribeHelper.getSyncSubscribeDate");
        // Returns the manager's result directly. No null check or fallback is applied here.
        return SubscribeManager.getInstance(context).getSyncSubscribeData(context, params);
    }




    /**
     * 查询订阅商品 （单个）
     */
    public static void querySubsPurchase(@NonNull Context context, String subSku, @NonNull final Billing.IQueryListener listener) {

        Logger.i("SubscribeHelper.querySubsPurchase单个商品:" + subSku);

        // With a null listener the call does nothing at all, so no query is made.
        if (listener != null) {
            // A blank sku reports null without querying. For example, "  " trims to empty, so
            // onQueryPurchasesFinished(null) is called.
            if (TextUtils.isEmpty(subSku) || TextUtils.isEmpty(subSku.trim())) {
                listener.onQueryPurchasesFinished(null);
            } else {
                Set<String> skuSet = new HashSet<String>();
                skuSet.add(subSku);
                // Wraps the single sku in a set and reuses the multi-sku filter.
                querySubsPurchases(context, skuSet, listener);
            }
        }
    }

    /**
     * 查询订阅商品 （多个）
     */
    public static void querySubsPurchases(@NonNull Context context, final Set<String> subSkus, @NonNull final Billing.IQueryListener listener) {

        Logger.i("SubscribeHelper.querySubsPurchase多个商品:" + String.valueOf(subSkus));

        if (listener != null) {
            // A null or empty set reports null at once without querying billing.
            if (subSkus == null || subSkus.isEmpty()) {
                listener.onQueryPurchasesFinished(null);
            } else {
                // Fetches every purchase, then narrows the list to the requested skus inside the
                // callback.
                queryAllSubsPurchases(context, new Billing.IQueryListener() {
                    @Override
                    public void onQueryPurchasesFinished(PurchasesResult purchasesResult) {
                        // A null result from billing is passed on as null, not as an empty list.
                        if (purchasesResult == null) {
                            listener.onQueryPurchasesFinished(null);
                        } else {
                            List<Purchase> purchases = purchasesResult.getPurchasesList();
                            List<Purchase> resultPurchases = new ArrayList<Purchase>();
                            if (purchases != null) {
                                // For each requested sku, only the first purchase with an equal
                                // sku is kept. Skus with no purchase are simply left out. For
                                // example, skus {a, b} against purchases [a, c] give [a]. The
                                // result follows the set's iteration order.
                                for (String subSku : subSkus) {
                                    for (Purchase purchase : purchases) {
                                        if (subSku.equals(purchase.getSku())) {
                                            resultPurchases.add(purchase);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Keeps the original response code. If the purchases list was null, an
                            // empty list is returned with that code.
                            listener.onQueryPurchasesFinished(new PurchasesResult(purchasesResult.getResponseCode(), resultPurchases));
                        }
                    }
                });
            }
        }
    }

    /**
     * 查询已经订阅商品
     */
    public static void queryAllSubsPurchases(@NonNull Context context, @NonNull final Billing.IQueryListener listener) {
        Logger.i("SubscribeHelper.queryAllPurchases");
        // Uses the billing manager owned by SubscribeManager, so init must have run first.
        SubscribeManager.getInstance(context).getBillingManager().queryAllPurchases(listener);
    }



    /**
     * 创建一个Billing处理实例，仅仅用于订阅检测等非启动订阅相关的操作
     *
     * @param context 类对象，用于获取基本参数
     * @param updatesListener
     * @return 返回结果
     */
    public static Billing newBillingManager(@NonNull Context context, @NonNull final Billing.BillingUpdatesListener updatesListener) {
        // Builds a fresh BillingManager on each call, separate from the one held by
        // SubscribeManager. The public key comes from the manager's config.
        return new BillingManager(context, SubscribeManager.getInstance(context).getGpBillingBse64PublicKey(), updatesListener);
    }





    ///////////////////////////////////////////////////////////////////////////
    //广告与订阅的接口
    ///////////////////////////////////////////////////////////////////////////

    private static Scene mScene;

    /** 打开Activity界面的时候需要处理的
     *
     * */
    public static void startActivity(final Context context, String current, IHandleIntent action, final CustomeStyleScene event) {

        // Only the first config whose interface1 and interface2 both equal the trimmed current and
        // target names is acted on; the method returns after it. If the list is empty or nothing
        // matches, the intent runs directly.
        current = current.trim();
        String target = action.getTargetActivityName().trim();

        Logger.e("配置当前的界面1--->" + current + ";界面2-->" + target);

        final List<SAbBean634.AbBean634Cfg> abBean634CfgList = SAbBean634.getInstance(context).getCfgs();
        if (abBean634CfgList == null || abBean634CfgList.size() == 0) {
            Logger.d("ab数据解析集合大小等于0");
            //正常执行Intent
            action.hanldeIntent();
            return;
        }

        for (int i = 0; i < abBean634CfgList.size(); i++) {
            final SAbBean634.AbBean634Cfg cfg = abBean634CfgList.get(i);
            Logger.e("解析json获取的实体数据Item--->" + cfg.toString());

            String interfaces1 = cfg.getInterface1().trim();
            String interfaces2 = cfg.getInterface2().trim();

            Logger.e("配置获取的界面1--->" + interfaces1 + ";界面2-->" + interfaces2);
            //是否截断
            boolean isGoOn = current.equals(interfaces1) && target.equals(interfaces2);
            Logger.i("该界面切换是否触发订阅/广告--->" + isGoOn);

            if (isGoOn) {

                Logger.e("存在当前的Intent界面1-界面2--->" + cfg.toString());

                // Builds the ad statistics key from the two names' hash codes. For example,
                // current "A" (hash 65) and target "B" (hash 66) give "65_66".
                final String typeCode = current.hashCode() + "_" + target.hashCode();

                final int cfgId = cfg.getCfgId();

                //必须满足：距离上一次展示该界面对应配置ID的广告/订阅的时间间隔需大于等于配置项要求的间隔（即：ejectSplitTime）
                if (AbController.isExpandSplitTime(context, cfg.getEjectSplitTime(), cfgId)) {

                    String priority = cfg.getInterfacePriority();
                    final int dayShowSubs = cfg.getSubscribeTimesOnline();
                    final int dayShowAd = cfg.getAdTimesOnline();

                    final int cfgAdModuleId = cfg.getAdModuleId();
                    final String cfgSubsScene = cfg.getSubscribeScene();

                    // A priority of exactly "1" means subscription first. Any other value means ad
                    // first.
                    if (priority.equals("1")) {
                        //(1.优先展示订阅)如果当天的订阅展示次数不达上限
                        if (AbController.getSubscribeShowCounts(context, cfgId) < dayShowSubs) {
                            showSubscribeScene(cfgSubsScene, context, cfgId, action, event);
                        } else {
                            //②否则去展示广告。
                            //如果当天的广告展示次数不达上限
                            if (AbController.getAdShowCounts(context, cfgId) < dayShowAd) {
                                showAd(context, cfgAdModuleId, typeCode, action, cfgId);
                            } else {
                                Logger.i("当天的订阅与广告的展示次数均达到上限！！！");
                                // Both daily caps are used up, so the screen change proceeds with
                                // only a toast.
                                Toast.makeText(context, "当天的订阅与广告的展示次数均达到上限！！！", Toast.LENGTH_SHORT).show();
                                //正常执行Intent
                                if (action != null) {
                                    action.hanldeIntent();
                                }
                            }
                        }
                    } else {
                        //(1.优先展示广告)如果当天的广告展示次数不达上限
                        if (AbController.getAdShowCounts(context, cfgId) < dayShowAd) {
                            //展示广告
                            showAd(context, cfgAdModuleId, typeCode, action, cfgId);
                        } else {
                            //②否则去展示订阅
                            //如果当天的订阅展示次数不达上限
                            if (AbController.getSubscribeShowCounts(context, cfgId) < dayShowSubs) {
                                showSubscribeScene(cfgSubsScene, context, cfgId, action, event);
                            } else {
                                Logger.i("当天的订阅与广告的展示次数均达到上限！！！");
                                Toast.makeText(context, "当天的订阅与广告的展示次数均达到上限！！！", Toast.LENGTH_SHORT).show();
                                //正常执行Intent
                                if (action != null) {
                                    action.hanldeIntent();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "距离上一次展示时间没超过配置的时间，但仍然需要执行Intent！！！", Toast.LENGTH_SHORT).show();
                    //正常执行Intent
                    if (action != null) {
                        action.hanldeIntent();
                    }
                }
                // Leaves after the first matching config, whatever branch ran, so the trailing
                // hanldeIntent is skipped.
                return;
            }
        }
        //正常执行Intent
        action.hanldeIntent();
    }

    //***展示插屏广告***

    public static void showAd(final Context context, final int adModuleId, final String typeCode, final IHandleIntent action, int cfgId) {
        Logger.i("根据配置当前应该展示广告界面");
        // The A/B test id is read as a string for every statistics call below.
        final String currentTidNumStr = String.valueOf(SAbBean634.getInstance(context).getAbTestId());

        // Looks up an existing helper only and does not build one; building is done by
        // hanldeAdLoad. A module with no helper yet is treated as missing.
        FullScreenAdHelper helper = FullScreenAdController.getInstance(context).getmHelper(adModuleId);
        if (helper != null) {
            // When showing is not allowed, a failure ("2") is reported with the helper's current
            // ad id, and the intent runs straight away.
            if (helper.allowShow()) {
                //判断是否需要加载展示广告自定义的透明Activity
                EmptyActivity.startEmptyActivity(context, action, false);
                helper.showAdmobIfHave(cfgId, new IAdvertResultListener() {
                    @Override
                    public void onAdShow(String adUnitId) {
                        // On show, only a "1" statistic is sent; the intent is not run from this
                        // listener. The key joins the module id and typeCode. For example, module
                        // 5 and "65_66" give "5_65_66".
                        Statistics.upAdPageShow(context, "1", adModuleId + "_" + typeCode,
                                currentTidNumStr, adUnitId);
                    }

                    @Override
                    public void onAdFail(String adUnitId) {
                        //正常执行Intent
                        if (action != null) {
                            // On failure the intent runs first, then the empty activity is closed
                            // by broadcast, then "2" is reported.
                            action.hanldeIntent();
                        }
                        finishEmptyActivity(context);
                        Statistics.upAdPageShow(context, "2", adModuleId + "_" + typeCode,
                                currentTidNumStr, adUnitId);
                    }
                });
            } else {
                Statistics.upAdPageShow(context, "2", adModuleId + "_" + typeCode,
                        currentTidNumStr, helper.getmCurrentRealAdId());
                //未获取到广告缓存
                Logger.d("要展示的广告为:null");
                Toast.makeText(context, "广告为空！！", Toast.LENGTH_LONG).show();
                //正常执行Intent
                if (action != null) {
                    action.hanldeIntent();
                }
            }
        } else {
            //该广告模块ID不存在
            Statistics.upAdPageShow(context, "2", adModuleId + "_" + typeCode,
                    currentTidNumStr, "");
            Logger.w("该广告模块ID不存在为0");
            //正常执行Intent
            if (action != null) {
                action.hanldeIntent();
            }
        }
    }

    //***拉起订阅界面***

    public static void showSubscribeScene(String cfgSubsScene, final Context context, final int cfgId, final IHandleIntent action, final CustomeStyleScene event) {
        Logger.e("根据配置当前应该展示订阅界面");
        // A non-numeric scene gives 0 through parseInt, which means no subscription page, and the
        // intent runs directly.
        final int sceneId = parseInt(cfgSubsScene);
        if (sceneId == 0) {
            Logger.e("订阅场景为0 则不弹出");
            //正常执行Intent
            if (action != null) {
                action.hanldeIntent();
            }
        } else {
            // The transparent activity is opened before the subscription launch, with true marking
            // the subscription path.
            EmptyActivity.startEmptyActivity(context, action, true);
            Logger.i("sceneId:" + sceneId);
            // The scene is kept in the static mScene, which the getCustomUI callback reads back.
            // Each call overwrites the scene from the previous call.
            mScene = new Scene(sceneId) {
                @Override
                public ICustomUI getCustomUI(final int styleId) {
                    Logger.i("getCustomUI:" + styleId);

                    ICustomUI customUI = null;

                    // The client's UI is fetched here only to test for null. The wrapper fetches
                    // it again when show is called, so it uses whatever the client returns at that
                    // moment.
                    if (event != null && event.getCustomUI(styleId, SubscribeHelper.mScene) != null) {
                        customUI = new ICustomUI() {

                            @Override
                            public void show(SubscribeData subscribeData, ICustomEvent iCustomEvent) {
                                Logger.i("使用客户端自定义样式" + styleId);
                                event.getCustomUI(styleId, SubscribeHelper.mScene).show(subscribeData, iCustomEvent);
                            }
                        };
                    } else {
                        //正常执行Intent
                        if (action != null) {
                            // With no client UI for this style, null is returned and the intent
                            // runs from here.
                            action.hanldeIntent();
                        }
                    }
                    return customUI;
                }
            };
            launchSubscribe(context, SubscribeParams.newBuilder().userAgreementUri(null).scene(mScene).setListener(new ISubscribe() {
                @Override
                public void onSubscribeFinish(SubscribeStatus status) {
                    StatusCode resultCode = status.getStatusCode();
                    // These codes mean the page never showed, so no time or count is saved and the
                    // intent runs.
                    if (resultCode == StatusCode.CUSTOM_SENCE_CONFIG_NOT_FOUND ||
                            resultCode == StatusCode.SUBSCRIBE_SWITCH_IS_COLOSE ||
                            resultCode == StatusCode.INVALID_PARAM ||
                            resultCode == StatusCode.SDK_NOT_INIT ||
                            resultCode == StatusCode.SUBSCRIBE_DATA_IS_NULL) {

                        Logger.i("订阅异常情况:" + resultCode.msg);
                        //正常执行Intent
                        if (action != null) {
                            action.hanldeIntent();
                        }
                    } else {
                        //每次拉起订阅界面都要记录时间与当天的次数
                        Logger.i("订阅正常展示情况:" + resultCode.msg);
                        // Any other code counts as a display: the time and daily count for this
                        // config are saved, and these drive the gap and cap checks in
                        // startActivity.
                        AbController.saveSubscribeTimeAndCount(context, cfgId);
                        // After a display, only OK, user-closed and user-cancelled run the intent.
                        // Any other code leaves it unrun from this callback.
                        if (resultCode == StatusCode.OK || resultCode == StatusCode.USER_CLOSED_SUBSCRIBE
                                || resultCode == StatusCode.USER_CANCELED) {
                            //正常执行Intent
                            if (action != null) {
                                action.hanldeIntent();
                            }
                        }
                    }

                    Logger.i("onSubscribeFinish statusCode" + status.getStatusCode());
                    //订阅模块是否相应
                    Toast.makeText(context, "订阅状态：" + status.getStatusCode().msg, Toast.LENGTH_SHORT).show();
                }
            }).build());
        }
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects, including null and "12a". A negative value
     * such as "-3" is returned as -3, which is non-zero, so the scene is still launched.
     */
    static int parseInt(String num) {
        int sceneId;
        try {
            sceneId = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            sceneId = 0;
        }
        return sceneId;
    }


    /**
     * Returns null for a null context, or for a chain that ends without reaching an Application.
     */
    public static Application resolveApplication(Context context) {
        while (context != null && !(context instanceof Application)) {

            // Tries the application context first at each step, since it is usually the
            // Application itself.
            context = context.getApplicationContext();

            if (context instanceof Application) {
                return (Application) context;
            } else if (!(context instanceof ContextWrapper)) {
                // A context that is not a ContextWrapper has no base context to unwrap, so the
                // search stops here. This includes a null application context.
                return null;
            }

            // Steps one level down the wrapper chain and repeats the loop.
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Application) {
            return (Application) context;
        }

        return null;
    }

    public static void finishEmptyActivity(Context context) {
        Intent intent = new Intent();
        // This broadcast, with no extras, is how the transparent activity is asked to close.
        intent.setAction("com.cs.bd.subscribe.activity.EXIT_APP");

        Application application = resolveApplication(context);
        // If no Application can be found, no broadcast is sent.
        if (application != null) {
            application.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Preloads full-screen ads when the given screen is the first interface of any config, so that
     * showAd later finds a cached ad.
     */
    public static void hanldeAdLoad(Context mContext, String current) {
        
        Logger.d("************************ ");

        //需要广告缓存提前请求好
        final List<SAbBean634.AbBean634Cfg> abBean634CfgList = SAbBean634.getInstance(mContext).getCfgs();
        // With no configs there is nothing to preload.
        if (abBean634CfgList == null || abBean634CfgList.size() == 0) {
            return;
        }
        Logger.e("onActivityCreated ab634配置的集合大小-> " + abBean634CfgList.size());

        //去除重复界面1的数据
        List<String> current1List = new ArrayList<>();
        // Collects each distinct interface1 value. Unlike in startActivity, these values are not
        // trimmed, so only an exact match with the trimmed current name counts.
        for (int i = 0; i < abBean634CfgList.size(); i++) {
            SAbBean634.AbBean634Cfg cfg = abBean634CfgList.get(i);
            String interface1 = cfg.getInterface1();
            if (!current1List.contains(interface1)) {
                current1List.add(interface1);
            }
        }

        //必须满足currentActivity是满足配置项中的界面1则需要判断广告是否缓存，否则直接干掉不走下边代码
        boolean isNeedCheck = current1List.contains(current.trim());

        Logger.e("onActivityCreated 是否需要判断广告有无缓存-> " + isNeedCheck);


        if (isNeedCheck) {
            FullScreenAdController mController = FullScreenAdController.getInstance(mContext);

            //如果配置的广告moduleId集合>0，则说明需要判断缓存，需要进一步判断对应配置ID不为0的情况
            //(0代表没有广告，无需请求缓存广告)
            Set<Integer> adModuleIds = SAbBean634.getInstance(mContext).getAdModuleIdSet();
            if (adModuleIds == null || adModuleIds.size() == 0) {
                return;
            }
            Logger.e("广告模块ID集合大小:" + adModuleIds.size());
            for (int adId : adModuleIds) {
                // Module id 0 means the config has no ad, so it is skipped.
                if (adId == 0) {
                    //不存在广告id
                    continue;
                }

                FullScreenAdHelper helper = mController.getmHelper(adId);
                // A missing helper is built here. This is what makes getmHelper return a helper
                // later in showAd.
                if (helper == null) {
                    helper = mController.buildFullScreenHelper(adId);
                }
                Logger.e("helper-> " + helper + ";moduleId-->" + adId + ";helper.getAdWrapper()-->" + helper.getAdWrapper());

                // Loads only when nothing is cached and the helper allows loading, so a cached ad
                // is never replaced here.
                if (helper.getAdWrapper() == null) {
                    //替换当前缓存的广告
                    Logger.e("onActivityCreated 当前广告无缓存需要请求并缓存广告 AdWrapper-->" + helper.getAdWrapper());
                    if (helper.allowLoad()) {
                        helper.loadAd();
                        Logger.e("helper.loadAd() ");
                    }
                } else {
                    //已经存在缓存
                    Logger.e("onActivityCreated 当前广告已有缓存 无须请求缓存！");
                }
            }
        }
    }
}
