/*
 * Robolectric tests for launching the subscription flow. They cover how ConfigStrategy chooses
 * local or online 610 data per scene, and the built-in SubscribeActivity with its item order,
 * close and back behaviour and a purchase. They also cover custom UI scenes, the status codes sent
 * to the listener, waiting while a config load is in progress, and the Unity entry point. Every
 * status sent to the shared listener is collected in results, so tests can compare the whole
 * sequence of codes.
 */
package com.cs.bd.subscribe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.cs.bd.subscribe.abtest.SAbBean610;
import com.cs.bd.subscribe.activity.SubscribeActivity;
import com.cs.bd.subscribe.client.ClientInfo;
import com.cs.bd.subscribe.client.custom.ExitStatus;
import com.cs.bd.subscribe.client.custom.ICustomEvent;
import com.cs.bd.subscribe.client.custom.ICustomUI;
import com.cs.bd.subscribe.client.custom.SubscribeData;
import com.cs.bd.subscribe.client.custom.SyncSubscribeData;
import com.cs.bd.subscribe.client.param.ISubscribe;
import com.cs.bd.subscribe.client.param.Scene;
import com.cs.bd.subscribe.client.param.SubscribeParams;
import com.cs.bd.subscribe.client.param.SubscribeParams.ConfigStrategy;
import com.cs.bd.subscribe.client.param.SubscribeStatus;
import com.gg0.companysdk.subs.GG0SubsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cs.bd.subscribe.StatusCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeLaunchTest {

    /** Online 610 answer: scene 2 switched off, scene 3 without items, scene 4 a page; no scene 1. */
    private static final String ONLINE = "{'status':200,'datas':{'infos':{'cfgs':["
            + "{'scene':2,'switch':0,'items':[{'subscribe_id':'a'}]},{'scene':3},"
            + "{'scene':4,'style':4,'close_button_position':3,'default_select_price':3,'hijack_return_key':1,'items':["
            + "{'title':'Weekly','subscribe_id':'w','price_id':1},{'title':'Yearly','subscribe_id':'y','price_id':3}]}]}}}";

    private Application app;
    private final List<SubscribeStatus> results = new ArrayList<>();
    private final ISubscribe listener = results::add;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.initSdk(app, null);
    }

    private SubscribeParams params(Scene scene, ConfigStrategy strategy) {
        return SubscribeParams.newBuilder().scene(scene).setListener(listener).setConfigStrategy(strategy).build();
    }

    private void launch(int sceneId, ConfigStrategy strategy) {
        SubscribeHelper.launchSubscribe(app, params(new Scene(sceneId), strategy));
    }

    /**
     * The false flag stores the text as online data, which OnlineDataFirst and
     * OnlineDataAndLocalData then read.
     */
    private void putOnline() throws Exception {
        SAbBean610.updateSAbBean610(app, new JSONObject(ONLINE), false);
    }

    /**
     * Checks that the started activity is SubscribeActivity with the expected extras, then builds
     * it. It idles the main looper so work posted during setup is done before the caller asserts.
     */
    private SubscribeActivity launchBuiltInPage(int sceneId, ConfigStrategy strategy, String cfgType, int style) {
        launch(sceneId, strategy);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(style, intent.getIntExtra("showStyle", 0));
        assertEquals(cfgType, intent.getStringExtra("cfgType"));
        SubscribeActivity page = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String title(Activity page, int item) {
        return ((TextView) page.findViewById(item).findViewById(R.id.subscribe_price_title)).getText().toString();
    }

    private static boolean checked(Activity page, int item) {
        return ((CheckBox) page.findViewById(item).findViewById(R.id.subscribe_price_check)).isChecked();
    }

    private List<StatusCode> codes() {
        List<StatusCode> codes = new ArrayList<>();
        for (SubscribeStatus status : results) {
            codes.add(status.getStatusCode());
        }
        return codes;
    }

    @Test
    public void builtInPageFromLocalDataShowsItemsAndClosesWithUserClosed() {
        // Local scene 1 opens style 4 with cfgType "2", and its first item is already checked.
        SubscribeActivity page = launchBuiltInPage(1, ConfigStrategy.LocalData, "2", 4);
        assertEquals("Go Premium", ((TextView) page.findViewById(R.id.subscribe_title)).getText().toString());
        assertEquals("Weekly", title(page, R.id.subscribe_item_1));
        assertTrue(checked(page, R.id.subscribe_item_1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.subscribe_btn_close_right).getVisibility());

        page.findViewById(R.id.subscribe_btn_close_right).performClick();

        assertEquals(Arrays.asList(USER_CLOSED_SUBSCRIBE), codes());
        assertTrue(page.isFinishing());
    }

    @Test
    public void defaultSelectPriceGoesFirstAndBackKeyClosesUnlessHijacked() throws Exception {
        putOnline();
        // default_select_price 3 moves the item with price_id 3 (Yearly) to the first row and
        // checks it. hijack_return_key 1 makes Back do nothing and report nothing.
        SubscribeActivity page = launchBuiltInPage(4, ConfigStrategy.OnlineDataFirst, "1", 4);
        assertEquals("Yearly", title(page, R.id.subscribe_item_1));
        assertTrue(checked(page, R.id.subscribe_item_1));
        assertEquals("Weekly", title(page, R.id.subscribe_item_2));
        assertFalse(checked(page, R.id.subscribe_item_2));
        page.onBackPressed();
        assertTrue(results.isEmpty());
        assertFalse(page.isFinishing());

        page = launchBuiltInPage(1, ConfigStrategy.LocalData, "2", 4);
        page.onBackPressed();
        assertEquals(Arrays.asList(USER_CLOSED_SUBSCRIBE), codes());
        assertTrue(page.isFinishing());
    }

    @Test
    public void styleWithoutItemRowsBuysTheDefaultSelectedItemAndReportsThePageShow() throws Exception {
        SAbBean610.updateSAbBean610(app, new JSONObject("{'status':200,'datas':{'infos':{'cfgs':[{'scene':5,'style':1,"
                + "'default_select_price':2,'items':[{'subscribe_id':'w','price_id':1},{'subscribe_id':'m','price_id':2}]}]}}}"), false);
        // Registers "m" as a subscription product and makes the next purchase flow pay, so the
        // confirm click can complete.
        BillingClient.addProduct(BillingClient.SkuType.SUBS, "m");
        BillingClient.payNextPurchaseFlow();
        SubscribeActivity page = launchBuiltInPage(5, ConfigStrategy.OnlineDataFirst, "1", 1);

        // Style 1 has no item rows, so confirm buys the default-selected item; price_id 2 is "m".
        page.findViewById(R.id.subscribe_btn_confirm).performClick();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(OK, results.get(0).getStatusCode());
        assertEquals("m", results.get(0).getPurchase().getSku());
        TestSupport.await(() -> !TestSupport.statisticLines(app, "sub_page_f000").isEmpty());
    }

    @Test
    public void customUiSceneGetsDataAndEventAndExitReportsUserClosed() {
        final Object[] shown = new Object[3];
        // A Scene that returns a custom UI takes over from the built-in page, so no activity
        // starts. The UI receives style id 4, the local data and an event object that it can exit
        // with.
        Scene scene = new Scene(1) {
            @Override
            public ICustomUI getCustomUI(final int styleId) {
                return (data, event) -> {
                    shown[0] = styleId;
                    shown[1] = data;
                    shown[2] = event;
                };
            }
        };
        SubscribeHelper.launchSubscribe(app, params(scene, ConfigStrategy.LocalData));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(4, shown[0]);
        assertEquals("vip_week", ((SubscribeData) shown[1]).getSubscribeItems().get(0).getSubscribeId());
        assertTrue(results.isEmpty());

        ((ICustomEvent) shown[2]).onExit(scene, ExitStatus.CLOSE_BUTTON);
        assertEquals(Arrays.asList(USER_CLOSED_SUBSCRIBE), codes());
    }

    @Test
    public void launchErrorsReachTheListenerAndStrategiesPickTheData() throws Exception {
        // A missing scene gives INVALID_PARAM. The next launch has no listener, so it adds no code
        // even though it fails.
        SubscribeHelper.launchSubscribe(app, SubscribeParams.newBuilder().setListener(listener).build());
        SubscribeHelper.launchSubscribe(app, SubscribeParams.newBuilder().scene(new Scene(1)).build());
        // Each launch maps to one code: scene 9 is not found, online scene 2 is switched off,
        // online scene 3 has no items, and scene 1 is absent online under OnlineDataFirst.
        launch(9, ConfigStrategy.LocalData);
        putOnline();
        launch(2, ConfigStrategy.OnlineDataFirst);
        launch(3, ConfigStrategy.OnlineDataAndLocalData);
        launch(1, ConfigStrategy.OnlineDataFirst);
        assertNull(shadowOf(app).getNextStartedActivity());
        // OnlineDataAndLocalData falls back to local data for scene 1, so the page opens with
        // cfgType "2" and no status is sent.
        launch(1, ConfigStrategy.OnlineDataAndLocalData);
        assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("cfgType"));
        TestSupport.reset();
        // After reset the SDK is no longer initialised, which gives SDK_NOT_INIT.
        launch(1, ConfigStrategy.LocalData);

        assertEquals(Arrays.asList(INVALID_PARAM, CUSTOM_SENCE_CONFIG_NOT_FOUND, SUBSCRIBE_SWITCH_IS_COLOSE,
                SUBSCRIBE_DATA_IS_NULL, CUSTOM_SENCE_CONFIG_NOT_FOUND, SDK_NOT_INIT), codes());

        SubscribeHelper.init(app, ClientInfo.newBuilder().build()); // every setter is optional
        launch(1, ConfigStrategy.LocalData);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncSubscribeDataGivesStatusAndData() {
        // Returns the status and data directly instead of opening a page; local scene 1 has the
        // title "Go Premium" and three items.
        SyncSubscribeData sync = SubscribeHelper.getSyncSubscribeDate(app, params(new Scene(1), ConfigStrategy.LocalData));
        assertEquals(OK, sync.getStatusCode());
        assertEquals("Go Premium", sync.getSubscribeData().getTitle());
        assertEquals(3, sync.getSubscribeData().getSubscribeItems().size());

        sync = SubscribeHelper.getSyncSubscribeDate(app, params(new Scene(9), ConfigStrategy.LocalData));
        assertEquals(CUSTOM_SENCE_CONFIG_NOT_FOUND, sync.getStatusCode());
        assertNull(sync.getSubscribeData());
    }

    @Test
    public void launchWaitsWhileConfigLoadsAtMostMaxWaitThenOnMainThread() throws Exception {
        final List<Boolean> onMain = new ArrayList<>();
        SubscribeParams params = SubscribeParams.newBuilder().scene(new Scene(9))
                .setListener(s -> onMain.add(Looper.myLooper() == Looper.getMainLooper())).build();
        // While isLoadingCfg is set, the launch waits for up to the given number of milliseconds.
        // After 300 ms nothing has been reported, and clearing the flag lets scene 9's not-found
        // status through on the main thread.
        SubscribeManager.isLoadingCfg = true;
        SubscribeHelper.launchSubscribe(app, params, 10000);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain.isEmpty());
        SubscribeManager.isLoadingCfg = false;
        TestSupport.await(() -> onMain.size() == 1);

        SubscribeManager.isLoadingCfg = true;
        // With a 300 ms limit the status is sent once the wait runs out, even though the flag is
        // still set.
        SubscribeHelper.launchSubscribe(app, params, 300);
        TestSupport.await(() -> onMain.size() == 2);
        assertEquals(Arrays.asList(true, true), onMain);
    }

    @Test
    public void unityPrepareShowsCustomPageAndQuitReportsUserClosed() throws Exception {
        TestSupport.reset();
        // The Unity manager needs a real activity. prepareSubscribe reports a page show and sends
        // "OnSubs" to the "Shop" object.
        GG0SubsManager.init(Robolectric.buildActivity(Activity.class).setup().get(), null);
        GG0SubsManager.prepareSubscribe(1, "Shop", "OnSubs");
        TestSupport.await(() -> !TestSupport.statisticLines(app, "sub_page_f000").isEmpty());
        assertEquals(Arrays.asList("Shop.OnSubs()"), TestSupport.unityMessages());

        // Quitting reports USER_CLOSED_SUBSCRIBE only through the manager's log tag, so the test
        // checks the shadow log.
        GG0SubsManager.quitSubscribe();
        assertTrue(ShadowLog.getLogsForTag(GG0SubsManager.TAG).stream()
                .anyMatch(l -> l.msg.equals("onSubscribeFinish statusCode USER_CLOSED_SUBSCRIBE")));
    }
}
