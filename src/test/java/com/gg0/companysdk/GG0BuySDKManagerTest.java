/*
 * Tests GG0BuySDKManager.init: the NewUser preference it clears on first init, the channel and
 * user type it reports, and the 19 statistic line a new user gets. The statistic lines are read
 * back from statistics.log via TestSupport.
 */
package com.gg0.companysdk;

import android.app.Application;

import com.cs.bd.commerce.util.Machine;
import com.cs.bd.subscribe.TestSupport;
import com.cs.statistic.StatisticsManager;
import com.gg0.companysdk.buysdk.GG0BuySDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GG0BuySDKManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstInitClearsNewUserAndBeanAnswersChannel() {
        GG0BuySDKManager.init(app, 1, "cid", "pk", "ak");
        // The default of true makes a missing NewUser key fail the check; after the first init the
        // key is false.
        assertFalse(app.getSharedPreferences("GG0BuySDKManager", 0).getBoolean("NewUser", true));
        assertEquals("200", GG0BuySDKManager.getChannel());
        assertEquals(0, GG0BuySDKManager.getUserType());
    }

    @Test
    public void oldUserWithoutBuySdkOnFirstInitKeepsChannel200() {
        // With the extra true argument, the reported channel stays "200".
        GG0BuySDKManager.init(app, 1, "cid", "pk", "ak", true);
        assertEquals("200", GG0BuySDKManager.getChannel());
    }

    @Test
    public void firstInitUploadsThe19LineForANewUserOnce() {
        GG0BuySDKManager.init(app, 105, "1", "pk", "ak");
        // A second init on the same app must not upload the 19 line again.
        GG0BuySDKManager.init(app, 105, "1", "pk", "ak");

        List<String[]> lines19 = new ArrayList<>();
        for (String[] line : TestSupport.statisticLines(app)) {
            if (line[0].equals("19")) {
                lines19.add(line);
            }
        }
        assertEquals(1, lines19.size());
        String[] line = lines19.get(0);
        // Field 2 is overwritten before the array is compared, so its value is left unchecked.
        line[2] = "T";
        assertArrayEquals(new String[]{"19", String.valueOf(Machine.getAndroidId(app)), "T", "200", "1", "1", "1.0",
                Machine.getCountry(app), StatisticsManager.getUserId(app)}, line);
    }
}
