/*
 * Robolectric tests for the config request with sid 610. They cover storing an online answer and
 * using it for a launch, skipping a new request while the stored one is fresh, and reporting
 * failures. Each test points a SubscribeAbTestRequest subclass at a MockWebServer. Failures are
 * counted from "get_config" statistic lines whose result field is "3". A connectivity broadcast
 * triggers a retry after a failure.
 */
package com.cs.bd.subscribe;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cs.bd.subscribe.abtest.SubscribeAbTestRequest;
import com.cs.bd.subscribe.client.UtmSrcInfo;
import com.cs.bd.subscribe.client.param.Scene;
import com.cs.bd.subscribe.client.param.SubscribeParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigRequestTest {

    private Application app;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.initSdk(app, null);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Overrides only the URL; the path and query parameters are still added by the request itself.
     */
    private SubscribeAbTestRequest request(final String url) {
        return new SubscribeAbTestRequest(app) {
            @Override
            protected String getUrl() {
                return url;
            }
        };
    }

    /**
     * Counts "get_config" lines with field 4 equal to "3", which is the result these tests write
     * on a failed request.
     */
    private int failedCfgLines() {
        int n = 0;
        for (String[] line : TestSupport.statisticLines(app, "get_config")) {
            if (line[4].equals("3")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void onlineConfigIsStoredThenUsedAndNotRequestedAgainWhileFresh() throws Exception {
        SubscribeHelper.setUtmSource(app, new UtmSrcInfo("fb ads", 2));
        assertEquals("fb ads", SubscribeManager.getInstance(app).getLocalConfig().getUtmSource().getBuyChannel());
        TestSupport.await(() -> failedCfgLines() == 1); // its own request to the placeholder host

        String cfg = "{\"status\":200,\"datas\":{\"infos\":{\"abtest_id\":12,\"cfgs\":[{\"cfg_id\":101,\"scene\":1,"
                + "\"switch\":1,\"style\":2,\"title\":\"Online\",\"items\":[{\"subscribe_id\":\"vip_month\"}]}]}}}";
        server.enqueue(new MockResponse().setBody(TestSupport.desEncrypt("YOUR_DES_KEY", cfg)));
        SubscribeAbTestRequest request = request(server.url("/").toString());
        request.startRequest();
        // canRequest turns false once the last request time has been saved, so this waits until
        // the answer is stored and counts as fresh.
        TestSupport.await(() -> !SubscribeAbTestRequest.canRequest(app, "SAbBean610_last_request_time", "SAbBean_data_prams"));
        HttpUrl url = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        // The request adds the path "/abtestcenter/cfg" to the base URL and sends sid 610, cid 1
        // and the utm source set above.
        assertEquals("/abtestcenter/cfg", url.encodedPath());
        assertEquals("610", url.queryParameter("sid"));
        assertEquals("1", url.queryParameter("cid"));
        assertEquals("fb ads", url.queryParameter("utm_source"));

        // With OnlineDataFirst, scene 1 comes from the online config, so the extras show style 2
        // and cfgType "1"; local data gives "2" instead.
        SubscribeHelper.launchSubscribe(app, SubscribeParams.newBuilder().scene(new Scene(1)).setListener(status -> { })
                .setConfigStrategy(SubscribeParams.ConfigStrategy.OnlineDataFirst).build());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("showStyle", 0));
        assertEquals("1", intent.getStringExtra("cfgType"));

        // The stored time is still fresh, so no request reaches the server within 500 ms and the
        // count stays at one.
        request.startRequest();
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedRequestIsReportedAndRetriedWhenTheNetworkComesBack() throws Exception {
        // The URL is taken before shutdown, so the request fails to connect and is reported once.
        String url = server.url("/").toString();
        server.shutdown();
        request(url).startRequest();
        TestSupport.await(() -> failedCfgLines() == 1);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network followed by CONNECTIVITY_ACTION is what makes the SDK retry
        // the failed request.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the retry goes to the real (placeholder) host, which fails and reports again
        TestSupport.await(() -> failedCfgLines() == 2);
    }

    @Test
    public void answerWithAnotherStatusOrNoBodyIsReportedAsAFailure() throws Exception {
        // Two answers are queued: an encrypted body with status 500, then an HTTP 500 with no
        // body. Each counts as one failure.
        server.enqueue(new MockResponse().setBody(TestSupport.desEncrypt("YOUR_DES_KEY", "{\"status\":500}")));
        server.enqueue(new MockResponse().setResponseCode(500));
        request(server.url("/").toString()).startRequest();
        // The test also waits for isLoadingCfg to clear, so the second request does not overlap
        // the first one.
        TestSupport.await(() -> failedCfgLines() == 1 && !SubscribeManager.isLoadingCfg);
        request(server.url("/").toString()).startRequest();
        TestSupport.await(() -> failedCfgLines() == 2 && !SubscribeManager.isLoadingCfg);
    }
}
