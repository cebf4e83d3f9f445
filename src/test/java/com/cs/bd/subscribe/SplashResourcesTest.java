/*
 * Robolectric tests for SplashResourses. It starts from a bundled asset, is replaced by a server
 * answer that is saved to survive a restart, and downloads the video named in each bean's cparams.
 * A MockWebServer dispatcher serves the splash answer and the videos. Each download attempt writes
 * a "video_download" statistic line whose field 4 is "1" when it works and "2" when it fails.
 */
package com.cs.bd.subscribe;

import android.app.Application;

import com.cs.bd.subscribe.abtest.SubscribeAbTestRequest;
import com.cs.bd.subscribe.data.SplashResourses;
import com.cs.bd.subscribe.data.http.AdSdkDataRequest;
import com.cs.bd.subscribe.download.DownloadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SplashResourcesTest {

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
     * Collects field 4 of every "video_download" line whose field 13 is the given URL, in the
     * order written, so the list holds one entry per download attempt.
     */
    private List<String> downloadSenders(String url) {
        List<String> senders = new ArrayList<>();
        for (String[] line : TestSupport.statisticLines(app, "video_download")) {
            if (line[13].equals(url)) {
                senders.add(line[4]);
            }
        }
        return senders;
    }

    @Test
    public void savedServerCopySurvivesARestartAndTheAssetIsTheFallback() throws Exception {
        assertEquals("Physics Collection", SplashResourses.getInstance(app).getSplashBeans().get("5").getName());
        // With false the answer is saved, so it is read back after the simulated restart below.
        SplashResourses.updateSplashResourses(app, new JSONObject("{\"datas\":[{\"moduleId\":8,\"name\":\"Server\",\"cparams\":\"\"}]}"), false);

        TestSupport.reset(); // a new process: statics gone, files and preferences kept
        TestSupport.initSdk(app, null);
        Map<String, SplashResourses.SplashBean> beans = SplashResourses.getInstance(app).getSplashBeans();
        assertEquals("Server", beans.get("8").getName());
        // The saved server copy replaces the asset completely, so the asset's module 5 is gone.
        assertFalse(beans.containsKey("5"));
    }

    @Test
    public void serverAndLocalSplashConfigsFillTheResourcesAndDownloadTheirVideos() throws Exception {
        final String good = server.url("/v.mp4").toString();
        final String bad = server.url("/bad.mp4").toString();
        final String local = server.url("/local.mp4").toString();
        // The splash path returns module 5 with a working video and module 6 with a video that
        // gets a 404. Any other path answers "video", except /bad.mp4.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/adsdk/splash")) {
                    return new MockResponse().setBody("{\"datas\":[{\"moduleId\":5,\"name\":\"Server\",\"cparams\":\""
                            + good + "\"},{\"moduleId\":6,\"cparams\":\"" + bad + "\"}]}");
                }
                return request.getPath().equals("/bad.mp4") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody("video");
            }
        });
        // init read the local asset
        assertEquals("Physics Collection", SplashResourses.getInstance(app).getSplashBeans().get("5").getName());
        // Local data uses a different shape: a "splash_video" object with a string moduleId and a
        // contents list. The final true marks it as local.
        SplashResourses.updateSplashResourses(app, new JSONObject("{\"splash_video\":{\"moduleId\":\"7\","
                + "\"contents\":[{\"name\":\"Local\",\"cparams\":\"" + local + "\"}]}}"), true);
        assertEquals("Local", SplashResourses.getInstance(app).getSplashBeans().get("7").getName());

        new AdSdkDataRequest(app) {
            @Override
            protected String getUrl() {
                return server.url("/").toString();
            }
        }.startRequest();
        final DownloadManager downloads = DownloadManager.getInstance(app);
        // The test waits until the request time is saved, both working videos have files, and the
        // bad video has failed once.
        TestSupport.await(() -> !SubscribeAbTestRequest.canRequest(app, SplashResourses.LAST_REQUEST_TIME, SplashResourses.DATA_PRAMS)
                && downloads.getFilePath(good) != null && downloads.getFilePath(local) != null
                && downloadSenders(bad).size() == 1);
        assertEquals(Arrays.asList("1"), downloadSenders(good));
        assertEquals(Arrays.asList("1"), downloadSenders(local));
        assertEquals(Arrays.asList("2"), downloadSenders(bad));

        SplashResourses.refreshInstance(app); // the server's answer read back; the local one is not saved
        Map<String, SplashResourses.SplashBean> beans = SplashResourses.getInstance(app).getSplashBeans();
        assertEquals("Server", beans.get("5").getName());
        assertFalse(beans.containsKey("7"));
        TestSupport.await(() -> downloadSenders(bad).size() == 2); // reading back retries the missing video
        // The working video already has a file, so reading back does not download it again.
        assertEquals(Arrays.asList("1"), downloadSenders(good));
    }
}
