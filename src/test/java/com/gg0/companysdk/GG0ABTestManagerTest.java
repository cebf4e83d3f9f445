/*
 * Checks GG0ABTestManager's remote config fetch against a MockWebServer whose address goes in
 * through the abtestcenter.url system property. setUp clears the singletons and nulls the cached
 * currentRemoteConfig, so each test fetches afresh. fetch waits for the Unity message
 * "obj.method(result)" and, when the result is "1", returns the request URL so its query
 * parameters can be checked.
 */
package com.gg0.companysdk;

import android.app.Application;

import com.cs.bd.subscribe.TestSupport;
import com.gg0.companysdk.abtest.GG0ABTestManager;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GG0ABTestManagerTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The property has to be set before init and the fetch read it; server.url also starts the
        // server.
        System.setProperty("abtestcenter.url", server.url("/").toString());
        Field cfg = GG0ABTestManager.class.getDeclaredField("currentRemoteConfig");
        cfg.setAccessible(true);
        cfg.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("abtestcenter.url");
        server.shutdown();
    }

    private HttpUrl fetch(String result) throws Exception {
        GG0ABTestManager.fectch("obj", "method", new int[]{610});
        TestSupport.await(() -> TestSupport.unityMessages().contains("obj.method(" + result + ")"));
        // The request is taken only when the fetch succeeded. After a failed connection nothing
        // reached the server, and takeRequest would block.
        return result.equals("1") ? server.takeRequest().getRequestUrl() : null;
    }

    @Test
    public void firstInitFetchTellsUnityAndReadsTypedValues() throws Exception {
        // One config entry. Its name and count become readable keys, but cfg_id does not, as the
        // containsKey asserts show.
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"datas\":{\"infos\":{\"abtest_id\":12,"
                + "\"cfgs\":[{\"cfg_id\":101,\"cfg_tb_id\":3,\"name\":\"gold\",\"count\":7}]}}}"));
        GG0ABTestManager.init(app, 31, 5);
        HttpUrl url = fetch("1");
        assertEquals("610", url.queryParameter("sid"));
        assertEquals("31", url.queryParameter("cid"));
        // On a first init, cdays is 1 and isupgrade is 2.
        assertEquals("1", url.queryParameter("cdays"));
        assertEquals("2", url.queryParameter("isupgrade"));
        assertTrue(GG0ABTestManager.canReadCfgValue());
        assertEquals("gold", GG0ABTestManager.getStringCfgValue("name"));
        assertEquals(7, GG0ABTestManager.getIntCfgValue("count"));
        assertTrue(GG0ABTestManager.containsKey("count"));
        assertFalse(GG0ABTestManager.containsKey("cfg_id"));
    }

    @Test
    public void laterInitSendsInstallDaysAndOldUser() throws Exception {
        // A stored install time about 50 hours back gives cdays 2 and isupgrade 1.
        app.getSharedPreferences("GG0ABTestManager", 0).edit()
                .putLong("InstallTime", System.currentTimeMillis() - 50 * 3600 * 1000L).commit();
        // Empty datas still count as a successful fetch, "1".
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"datas\":{}}"));
        GG0ABTestManager.init(app, 31, 5);
        HttpUrl url = fetch("1");
        assertEquals("2", url.queryParameter("cdays"));
        assertEquals("1", url.queryParameter("isupgrade"));
    }

    @Test
    public void failedConnectionTellsUnityZero() throws Exception {
        // Shutting the server down before init makes the connection fail, and Unity then gets "0".
        server.shutdown();
        GG0ABTestManager.init(app, 31, 5);
        fetch("0");
    }
}
