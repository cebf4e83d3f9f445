/*
 * Robolectric tests for the step that, when the app moves from one activity to another, may put a
 * subscription page or a full-screen ad in between. setUp serves a DES-encrypted AB-test answer
 * with three page-pair configs from a MockWebServer and waits until the SDK has stored it in the
 * "subscribeSdkCfg" preferences. Each test then drives SubscribeHelper with an IHandleIntent whose
 * target name and run count are fields of the test class. Started activities are drained from the
 * shadow application, and show counts and times are read back through AbController.
 * TestSupport.reset and initSdk run first in every test so that no SDK state carries over between
 * tests.
 */
package com.cs.bd.subscribe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cs.bd.subscribe.abtest.AbController;
import com.cs.bd.subscribe.abtest.AbTestRequest;
import com.cs.bd.subscribe.abtest.SAbBean634;
import com.cs.bd.subscribe.activity.EmptyActivity;
import com.cs.bd.subscribe.activity.SubscribeActivity;
import com.cs.bd.subscribe.ad.FullScreenAdController;
import com.cs.bd.subscribe.ad.IHandleIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdBetweenPagesTest {

    /**
     * A bare activity whose class name is interface1 of every config, so starting from it or
     * creating it matches the configs.
     */
    public static class Home extends Activity {
    }

    private static final String HOME = Home.class.getName();
    private static final String EMPTY = EmptyActivity.class.getName();
    private static final String PAGE = SubscribeActivity.class.getName();

    private Application app;
    private final MockWebServer server = new MockWebServer();
    /**
     * Incremented once for each hanldeIntent call; tests compare it before and after a step to see
     * whether the intent ran directly, later or not at all.
     */
    private int runs;
    /**
     * Returned as the target activity name, so changing it picks which config pair applies; "B"
     * matches config 1.
     */
    private String target = "B";
    private final IHandleIntent action = new IHandleIntent() {
        @Override
        public String getTargetActivityName() {
            return target;
        }

        @Override
        public void hanldeIntent() {
            runs++;
        }
    };

    /**
     * Builds one config as JSON text, going from HOME to target. Each config allows one
     * subscription and one ad per day. For example, cfg(3, "D", 600, "1", 5) gives config 3 for
     * HOME to D, with split time 600 and ad module 5.
     */
    private static String cfg(int id, String target, int split, String priority, int module) {
        return "{\"cfg_id\":" + id + ",\"interface1\":\"" + HOME + "\",\"interface2\":\"" + target
                + "\",\"eject_split_time\":" + split + ",\"interface_priority\":\"" + priority
                + "\",\"subscribe_times_online\":1,\"ad_times_online\":1,\"ad_module_id\":" + module
                + ",\"subscribe_scene\":\"1\"}";
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.initSdk(app, null);
        // Config 1 (B) puts the subscription first and uses module 5, config 2 (C) puts the ad
        // first and uses module 6, and config 3 (D) also uses module 5 but has split time 600.
        String json = "{\"status\":200,\"datas\":{\"infos\":{\"abtest_id\":12,\"cfgs\":[" + cfg(1, "B", 0, "1", 5)
                + "," + cfg(2, "C", 0, "2", 6) + "," + cfg(3, "D", 600, "1", 5) + "]}}}";
        server.enqueue(new MockResponse().setBody(TestSupport.desEncrypt("YOUR_DES_KEY", json)));
        // Only the URL is overridden, so the real request, decryption and storing code run against
        // the mock server.
        new AbTestRequest(app) {
            @Override
            protected String getUrl() {
                return server.url("/").toString();
            }
        }.startRequest();
        // The request runs off the test thread, so the test waits for the stored data key before
        // it reads the server or the parsed bean.
        TestSupport.await(() -> sp().contains("SAbBean634_data"));
        assertEquals("634", server.takeRequest().getRequestUrl().queryParameter("sid"));
        assertEquals(3, SAbBean634.getInstance(app).getCfgs().size());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private android.content.SharedPreferences sp() {
        return app.getSharedPreferences("subscribeSdkCfg", Context.MODE_PRIVATE);
    }

    /**
     * Empties the shadow's queue of started activities into a map keyed by class name, so each
     * call sees only starts since the previous call; two starts of one class keep the later
     * intent.
     */
    private Map<String, Intent> started() {
        Map<String, Intent> map = new HashMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            map.put(i.getComponent().getClassName(), i);
        }
        return map;
    }

    /** Goes from HOME to target three times: the first kind of page, the other kind, then only the intent. */
    private void checkOrder(String target, int cfgId, int module, boolean subscriptionFirst) {
        this.target = target;
        // Without a loaded ad, the ad step would have nothing to show and the intent would run at
        // once, as in nothingToShowReportsNotShownAndRunsIntent.
        FullScreenAdController.getInstance(app).buildFullScreenHelper(module).loadAd();
        for (int step = 0; step < 3; step++) {
            int before = runs;
            SubscribeHelper.startActivity(app, HOME, action, null);
            Map<String, Intent> started = started();
            // Both per-day limits of one are used up by step 2, so nothing starts and the intent
            // runs directly.
            if (step == 2) {
                assertTrue(started.isEmpty());
                assertEquals(before + 1, runs);
            } else if ((step == 0) == subscriptionFirst) {
                assertEquals(new HashSet<>(Arrays.asList(EMPTY, PAGE)), started.keySet());
                // The subscription count is still 0 while the page is only started; it becomes 1
                // once the page is set up and closed, and the intent runs after the close.
                assertEquals(0, AbController.getSubscribeShowCounts(app, cfgId));
                Robolectric.buildActivity(SubscribeActivity.class, started.get(PAGE)).setup().get()
                        .findViewById(R.id.subscribe_btn_close_right).performClick();
                assertEquals(1, AbController.getSubscribeShowCounts(app, cfgId));
                assertTrue(runs > before);
            } else {
                // The ad step starts only EmptyActivity and counts the ad at once, but the intent
                // is held back until EmptyActivity resumes.
                assertEquals(new HashSet<>(Arrays.asList(EMPTY)), started.keySet());
                assertEquals(1, AbController.getAdShowCounts(app, cfgId));
                assertEquals(before, runs);
            }
        }
    }

    @Test
    public void priorityOneShowsSubscriptionThenAdThenOnlyRunsIntent() {
        checkOrder("B", 1, 5, true);
    }

    @Test
    public void priorityTwoShowsAdThenSubscriptionThenOnlyRunsIntent() {
        checkOrder("C", 2, 6, false);
    }

    @Test
    public void splitTimeNotPassedPairWithoutCfgAndNoCfgAtAllRunIntentAlone() throws Exception {
        // Records an ad show for config 3 now, so its 600 split time has not passed and D gets no
        // page in between.
        AbController.saveAdTimeAndCount(app, 3);
        target = "D";
        SubscribeHelper.startActivity(app, HOME, action, null);
        assertEquals(1, runs);
        // No config pairs HOME with "Z", so the intent runs alone.
        target = "Z";
        SubscribeHelper.startActivity(app, HOME, action, null);
        assertEquals(2, runs);
        // Clearing statics and preferences removes every stored config, which covers the case of
        // no configs at all.
        TestSupport.reset();
        sp().edit().clear().commit();
        SubscribeHelper.startActivity(app, HOME, action, null);
        assertEquals(3, runs);
        assertTrue(started().isEmpty());
    }

    @Test
    public void showAdWithLoadedAdShowsItAndEmptyActivityRunsIntentOnReturn() {
        FullScreenAdController.getInstance(app).buildFullScreenHelper(5).loadAd();
        // The ad is counted on the last argument, config 1. The statistic line shows result "1",
        // module and code joined as "5_code", and the abtest_id 12 from setUp.
        SubscribeHelper.showAd(app, 5, "code", action, 1);
        assertEquals(1, AbController.getAdShowCounts(app, 1));
        assertEquals(0, runs);
        String[] line = findAdLine();
        assertEquals("1", line[4]);
        assertEquals("5_code", line[13]);
        assertEquals("12", line[15]);

        ActivityController<EmptyActivity> empty =
                Robolectric.buildActivity(EmptyActivity.class, started().get(EMPTY)).setup();
        assertEquals(0, runs);
        // Pausing and resuming stands for the user coming back from the ad; only then does
        // EmptyActivity run the intent and finish.
        empty.pause().resume();
        assertEquals(1, runs);
        assertTrue(empty.get().isFinishing());
    }

    /**
     * Returns the latest "ad_page_f000" line and fails the test if none was written.
     */
    private String[] findAdLine() {
        List<String[]> lines = TestSupport.statisticLines(app, "ad_page_f000");
        assertFalse(lines.isEmpty());
        return lines.get(lines.size() - 1);
    }

    @Test
    public void nothingToShowReportsNotShownAndRunsIntent() {
        // A helper exists but loadAd is never called, so nothing is ready to show and the result
        // is reported as "2".
        FullScreenAdController.getInstance(app).buildFullScreenHelper(5);
        SubscribeHelper.showAd(app, 5, "code", action, 1);
        assertEquals("2", findAdLine()[4]);
        assertEquals(1, runs);
        // Module 99 has no helper at all; it is still reported with result "2" and the intent
        // still runs.
        SubscribeHelper.showAd(app, 99, "code", action, 1);
        assertEquals("99_code", findAdLine()[13]);
        assertEquals("2", findAdLine()[4]);
        assertEquals(2, runs);
        // This scene call also ends by running the intent and starting nothing, and neither show
        // count for config 1 changes.
        SubscribeHelper.showSubscribeScene("0", app, 1, action, null);
        assertEquals(3, runs);
        assertTrue(started().isEmpty());
        assertEquals(0, AbController.getAdShowCounts(app, 1) + AbController.getSubscribeShowCounts(app, 1));
    }

    @Test
    public void creatingAnInterface1ActivityPreloadsTheConfigsAds() {
        FullScreenAdController ads = FullScreenAdController.getInstance(app);
        // A plain Activity is not interface1 of any config, so no helper is built.
        Robolectric.buildActivity(Activity.class).create();
        assertNull(ads.getmHelper(5));
        // Creating Home builds and loads helpers for modules 5 and 6, which are the ad modules of
        // its configs.
        Robolectric.buildActivity(Home.class).create();
        for (int module : new int[]{5, 6}) {
            assertNotNull(ads.getmHelper(module));
            assertTrue(ads.getmHelper(module).allowShow());
        }
    }

    @Test
    public void emptyActivityOnlyFinishesAfterSubscriptionAndOnExitBroadcast() {
        // With true (after a subscription) one pause and resume is enough to finish the activity.
        EmptyActivity.startEmptyActivity(app, action, true);
        ActivityController<EmptyActivity> empty =
                Robolectric.buildActivity(EmptyActivity.class, started().get(EMPTY)).setup().pause().resume();
        assertTrue(empty.get().isFinishing());

        // With false the activity stays open until the finishEmptyActivity broadcast is delivered,
        // which happens when the main looper is idled. Neither path runs the intent, so runs stays
        // 0.
        EmptyActivity.startEmptyActivity(app, action, false);
        empty = Robolectric.buildActivity(EmptyActivity.class, started().get(EMPTY)).setup();
        assertFalse(empty.get().isFinishing());
        SubscribeHelper.finishEmptyActivity(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.get().isFinishing());
        assertEquals(0, runs);
    }

    @Test
    public void abControllerSplitTimeAndDailyCounts() {
        // With no saved show for config 9 the split time counts as passed. Saving a show resets it
        // only for config 9, not for config 8.
        assertTrue(AbController.isExpandSplitTime(app, 30, 9));
        AbController.saveAdTimeAndCount(app, 9);
        assertFalse(AbController.isExpandSplitTime(app, 30, 9));
        assertTrue(AbController.isExpandSplitTime(app, 30, 8));
        // Backdating the show by 31 minutes shows that the time argument is in minutes: 30 minutes
        // has passed but 32 has not.
        sp().edit().putLong("ab_show_time_9", System.currentTimeMillis() - 31 * 60000L).commit();
        assertTrue(AbController.isExpandSplitTime(app, 30, 9));
        assertFalse(AbController.isExpandSplitTime(app, 32, 9));
        assertEquals(1, AbController.getAdShowCounts(app, 9));

        // A stored count day that is not today makes the ad count read as 0; the subscription
        // count is kept apart from the ad count.
        sp().edit().putString("ab_count_day_9", "20000101").commit();
        assertEquals(0, AbController.getAdShowCounts(app, 9));
        AbController.saveSubscribeTimeAndCount(app, 9);
        assertEquals(1, AbController.getSubscribeShowCounts(app, 9));
        assertEquals(0, AbController.getAdShowCounts(app, 9));
    }
}
