/*
 * Checks the SDK's purchase queries and its Billing manager against the billing client's static
 * store. Each test fills the store with owned purchases and products before init. It then inits
 * the SDK and idles the main looper so the connection posted there comes up. Results are gathered
 * into got, or into an event list, and compared as sorted sku lists. The three tests cover which
 * purchases each query answers, filtering by signature when a public key is given, and the order
 * of setup, query and consume callbacks.
 */
package com.cs.bd.subscribe.billing;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.SubscribeHelper;
import com.cs.bd.subscribe.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.android.billingclient.api.BillingClient.SkuType.INAPP;
import static com.android.billingclient.api.BillingClient.SkuType.SUBS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingQueryTest {

    private Application app;
    /**
     * Results in callback order. Null answers are kept too, which the first test relies on to
     * check the blank and empty requests.
     */
    private final List<PurchasesResult> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * json("vip_week", "t1") gives orderId "GPA.t1", productId vip_week, purchaseToken t1 and
     * autoRenewing true. The signing test signs exactly this string, so the bytes signed and the
     * purchase's JSON must match character for character.
     */
    private static String json(String sku, String token) {
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true}";
    }

    /**
     * Adds to the static store, where the purchase stays until TestSupport.reset.
     */
    private static void own(String type, String sku, String token, String signature) throws Exception {
        BillingClient.addPurchase(type, new com.android.billingclient.api.Purchase(json(sku, token), signature));
    }

    /**
     * Fails unless the code is OK. The sort makes the check independent of store and query order,
     * and duplicates are kept, so an owned sku shows twice when it has two purchases.
     */
    private static List<String> skus(PurchasesResult result) {
        assertEquals(StatusCode.OK, result.getResponseCode());
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList()) {
            skus.add(purchase.getSku());
        }
        Collections.sort(skus);
        return skus;
    }

    /** Inits the SDK and lets its billing connection come up, as it has by the time the app queries. */
    private void initSdk(String publicKey) {
        TestSupport.initSdk(app, publicKey);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subsPurchaseQueriesAnswerOnePurchasePerAskedSku() throws Exception {
        // vip_week is owned twice under different tokens, and coins once as INAPP. Signatures are
        // empty because no public key is set.
        own(SUBS, "vip_week", "t1", "");
        own(SUBS, "vip_week", "t2", "");
        own(INAPP, "coins", "t3", "");
        initSdk(null);

        // The answer for {vip_week, coins, vip_year} is [coins, vip_week]: vip_week appears once
        // though owned twice, coins is found though it is INAPP, and vip_year is left out because
        // it is not owned.
        SubscribeHelper.querySubsPurchases(app, new HashSet<>(Arrays.asList("vip_week", "coins", "vip_year")), got::add);
        SubscribeHelper.querySubsPurchase(app, "coins", got::add);
        // An empty sku, a blank sku and an empty set each give a null result rather than an empty
        // list.
        SubscribeHelper.querySubsPurchase(app, "", got::add);
        SubscribeHelper.querySubsPurchase(app, "  ", got::add);
        SubscribeHelper.querySubsPurchases(app, Collections.<String>emptySet(), got::add);
        // The all-purchases query returns every owned purchase, so vip_week appears twice, next to
        // coins.
        SubscribeHelper.queryAllSubsPurchases(app, got::add);
        TestSupport.await(() -> got.size() >= 6);

        assertEquals(6, got.size());
        assertEquals(Arrays.asList("coins", "vip_week"), skus(got.get(0)));
        assertEquals(Arrays.asList("coins"), skus(got.get(1)));
        assertNull(got.get(2));
        assertNull(got.get(3));
        assertNull(got.get(4));
        assertEquals(Arrays.asList("coins", "vip_week", "vip_week"), skus(got.get(5)));
    }

    @Test
    public void withAPublicKeyOnlyPurchasesSignedByItsPrivateKeyAreKept() throws Exception {
        // A fresh RSA pair signs the exact JSON of vip_week/t1 with SHA1withRSA. The same
        // signature on vip_month/t2 does not match that purchase's JSON, and coins is unsigned, so
        // only vip_week passes.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json("vip_week", "t1").getBytes("UTF-8"));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        own(SUBS, "vip_week", "t1", signature);
        own(SUBS, "vip_month", "t2", signature);
        own(INAPP, "coins", "t3", "");
        // The public key goes in as Base64 of its X.509 encoding, which is what getEncoded returns
        // for an RSA public key.
        initSdk(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));

        SubscribeHelper.queryAllSubsPurchases(app, got::add);
        TestSupport.await(() -> !got.isEmpty());

        assertEquals(Arrays.asList("vip_week"), skus(got.get(0)));
    }

    @Test
    public void newBillingManagerSetsUpQueriesProductsAndConsumes() throws Exception {
        BillingClient.addProduct(SUBS, "vip_week");
        BillingClient.addProduct(INAPP, "coins");
        own(INAPP, "coins", "t1", "");
        final List<String> events = new ArrayList<>();
        // Building the manager starts the connection, which is delivered when the looper is idled.
        Billing billing = SubscribeHelper.newBillingManager(app, new Billing.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                events.add("setup");
            }

            @Override
            public void onConsumeFinished(String token, StatusCode result) {
                events.add("consumed " + token + " " + result);
            }

            @Override
            public void onPurchasesUpdated(PurchasesResult purchasesResult) {
            }

            @Override
            public void onQueryPurchasesFinished(PurchasesResult purchasesResult) {
                events.add("owned " + skus(purchasesResult));
            }
        });
        // After setup the manager queries owned purchases by itself, so the owned coins arrive
        // without a call from the test.
        TestSupport.await(() -> events.size() >= 2);
        assertEquals(Arrays.asList("setup", "owned [coins]"), events);

        events.clear();
        // A SUBS query for vip_week, coins and vip_year answers only vip_week: coins is registered
        // as INAPP and vip_year does not exist.
        billing.querySkuDetailsAsync(SUBS, Arrays.asList("vip_week", "coins", "vip_year"), (code, details) -> {
            for (SkuDetails item : details) {
                events.add(code + " " + item.getSku());
            }
        });
        // Consuming t1 removes coins from the store. The direct callback fires first, then the
        // listener's onConsumeFinished.
        billing.consumeAsync("t1", (code, token) -> events.add(code + " " + token));
        // Because t1 was consumed, this query finds nothing owned.
        billing.queryPurchases();
        billing.consumeAsync("t9", (code, token) -> events.add(code + " " + token));

        // No await is needed, because the billing client used here answers on the calling thread,
        // so the events arrive in call order.
        assertEquals(Arrays.asList("OK vip_week", "OK t1", "consumed t1 OK", "owned []",
                "ITEM_NOT_OWNED t9", "consumed t9 ITEM_NOT_OWNED"), events);
    }
}
