/*
 * Drives a subscription purchase end to end, first through the SDK's built-in subscribe page and
 * then through GG0SubsManager's Unity-facing calls, with the billing client's local store standing
 * in for Play. Each test clicks buttons or makes Unity calls, then idles the main looper so posted
 * work runs. It then checks the launch listener's results, the onSubscribeFinish lines logged
 * under GG0SubsManager's tag, the Unity messages and the statistics lines. Every purchase flow is
 * cancelled unless payNextPurchaseFlow was called just before it, and that call pays for one flow
 * only.
 */
package com.cs.bd.subscribe.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.cs.bd.subscribe.R;
import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.SubscribeHelper;
import com.cs.bd.subscribe.TestSupport;
import com.cs.bd.subscribe.activity.SubscribeActivity;
import com.cs.bd.subscribe.client.param.Scene;
import com.cs.bd.subscribe.client.param.SubscribeParams;
import com.cs.bd.subscribe.client.param.SubscribeStatus;
import com.gg0.companysdk.subs.GG0SubsManager;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseTest {

    private Application app;
    /**
     * Collects each SubscribeStatus the launch listener receives, in order: index 0 is the first
     * page's close and index 1 is the second page's paid purchase.
     */
    private final List<SubscribeStatus> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // reset also empties the billing store and turns off the pay switch, so the first buy in
        // each test is cancelled.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * launchSubscribe only records the started intent. This helper takes that intent from the
     * shadow application and builds the activity itself; setup runs create, start and resume. The
     * idle then lets main-thread work posted during setup finish before any click.
     */
    private SubscribeActivity openBuiltInPage() {
        SubscribeHelper.launchSubscribe(app, SubscribeParams.newBuilder().scene(new Scene(1)).setListener(results::add)
                .setConfigStrategy(SubscribeParams.ConfigStrategy.LocalData).build());
        Intent intent = shadowOf(app).getNextStartedActivity();
        SubscribeActivity page = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * The idle runs whatever the click posts to the main thread, so the test's counts and results
     * are settled when it checks them.
     */
    private static void buy(SubscribeActivity page) {
        page.findViewById(R.id.subscribe_btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void builtInPageBuysTheSelectedSkuAndGpDialogListenerHearsEachFlow() {
        TestSupport.initSdk(app, null);
        // An array, because the lambda can only change the contents of an effectively final local.
        final int[] dialogs = {0};
        SubscribeHelper.registerGpStoreDialogListener(() -> dialogs[0]++);

        SubscribeActivity page = openBuiltInPage();
        // Both buys are cancelled, since the pay switch is off. Each still counts one GP dialog,
        // and a cancel neither reports a result nor closes the page.
        buy(page);
        buy(page);
        assertEquals(2, dialogs[0]);
        assertTrue(results.isEmpty());
        assertFalse(page.isFinishing());
        // Only closing the page reports USER_CANCELED and finishes the page.
        page.findViewById(R.id.subscribe_btn_close_right).performClick();
        assertEquals(StatusCode.USER_CANCELED, results.get(0).getStatusCode());
        assertTrue(page.isFinishing());

        // After unregistering, the third flow below leaves the dialog count at 2.
        SubscribeHelper.unregisterGpStoreDialogListener();
        BillingClient.payNextPurchaseFlow();
        page = openBuiltInPage();
        buy(page);
        assertEquals(2, dialogs[0]);
        assertEquals(2, results.size());
        assertEquals(StatusCode.OK, results.get(1).getStatusCode());
        // The built-in page bought vip_week, the sku it had selected under the LocalData config,
        // and finished itself after the paid result.
        assertEquals("vip_week", results.get(1).getPurchase().getSku());
        assertTrue(page.isFinishing());
    }

    /**
     * Keeps only the onSubscribeFinish lines, one per scene exit, so the test can check that a
     * cancelled buy leaves the scene open.
     */
    private static List<String> sceneExits() {
        List<String> exits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GG0SubsManager.TAG)) {
            if (item.msg.startsWith("onSubscribeFinish")) {
                exits.add(item.msg);
            }
        }
        return exits;
    }

    /**
     * Polls the Unity log for the exact "gameObject.method(message)" string while idling the main
     * looper, and fails after 10 seconds.
     */
    private static void awaitUnity(String message) throws Exception {
        TestSupport.await(() -> TestSupport.unityMessages().contains(message));
    }

    @Test
    public void unityBuysThroughGG0SubsManagerAndChecksOwnedSkus() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The Unity calls need a live Activity, so a bare one is built and set up to stand for the
        // game.
        GG0SubsManager.init(game, null);
        GG0SubsManager.prepareSubscribe(1, "Shop", "OnShown");
        awaitUnity("Shop.OnShown()");

        // Buy index 1 picks vip_month, as the j005 assert shows. The flow is cancelled, and the
        // USER_CANCELED message to Unity does not end the scene.
        GG0SubsManager.onBuyClick("Shop", "OnBuy", 1);
        awaitUnity("Shop.OnBuy(USER_CANCELED)");
        assertTrue(sceneExits().isEmpty());
        List<String[]> pay = TestSupport.statisticLines(app, "j005");
        List<String[]> states = TestSupport.statisticLines(app, "sub_pay_state");
        assertEquals(1, pay.size());
        assertEquals("vip_month", pay.get(0)[4]);
        // For the cancelled buy, field 4 is the sku and field 6 is "0". The matching sub_pay_state
        // line reads "2-1-vip_month", compared with "1-1-vip_week" for the paid buy below.
        assertEquals("0", pay.get(0)[6]);
        assertEquals(1, states.size());
        assertEquals("2-1-vip_month", states.get(0)[4]);

        BillingClient.payNextPurchaseFlow();
        // Without an index the buy takes vip_week.
        GG0SubsManager.onBuyClick("Shop", "OnBuy");
        awaitUnity("Shop.OnBuy(OK)");
        assertEquals(Arrays.asList("onSubscribeFinish statusCode OK"), sceneExits());
        pay = TestSupport.statisticLines(app, "j005");
        states = TestSupport.statisticLines(app, "sub_pay_state");
        // The paid buy brings j005 to three lines; the third has the sku in field 4 and "1" in
        // field 6.
        assertEquals(3, pay.size());
        assertEquals("vip_week", pay.get(2)[4]);
        assertEquals("1", pay.get(2)[6]);
        // Order ids are random UUIDs, so the test reads the real one back from the shared static
        // store through a fresh client. It is logged in field 13 of j005 and field 16 of
        // sub_pay_state.
        String orderId = BillingClient.newBuilder(app).build().queryPurchases("subs").getPurchasesList().get(0).getOrderId();
        assertEquals(orderId, pay.get(2)[13]);
        assertEquals(2, states.size());
        assertEquals("1-1-vip_week", states.get(1)[4]);
        assertEquals(orderId, states.get(1)[16]);

        // Unity gets the owned count, 1 here. didSubValid then answers per sku from the purchases
        // just queried.
        GG0SubsManager.queryAllSubsPurchases("Shop", "OnQuery");
        awaitUnity("Shop.OnQuery(1)");
        assertTrue(GG0SubsManager.didSubValid("vip_week"));
        assertFalse(GG0SubsManager.didSubValid("vip_year"));
    }
}
