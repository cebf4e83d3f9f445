/*
 * Checks the exact field layout of a "get_config" event (103) and a pay-click event (59) as
 * TestSupport records them. Machine-dependent fields are computed from the same helpers, and the
 * time field is masked out.
 */
package com.cs.bd.subscribe;

import android.app.Application;

import com.cs.bd.commerce.util.Machine;
import com.cs.bd.subscribe.statistic.Statistics;
import com.cs.bd.subscribe.statistic.pay.Statistc59;
import com.cs.statistic.StatisticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.initSdk(app, null);
    }

    /**
     * Checks that field 2 is a "yyyy-MM-dd HH:mm:ss" time, then overwrites it in place with "T" so
     * whole arrays can be compared.
     */
    private String[] withoutTime(String[] line) {
        assertTrue(line[2], line[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        line[2] = "T";
        return line;
    }

    @Test
    public void events103And59ReachTheUploaderInTheirProtocolShape() {
        Statistics.upGetCfg(app, "3", "0");
        Statistc59.uploadGpPayClick(app, "2", "1_x");

        List<String[]> lines = TestSupport.statisticLines(app);
        String aid = String.valueOf(Machine.getAndroidId(app));
        String country = Machine.getCountry(app);
        String user = StatisticsManager.getUserId(app);
        // The 103 line is second to last because the 59 event was written after it. The arguments
        // "3" and "0" land in fields 4 and 15, while in the 59 line "2" and "1_x" land in fields 4
        // and 13.
        assertArrayEquals(new String[]{"103", aid, "T", "1572", "3", "get_config", "1", country, "200", "1", "1.0",
                "105", "null", "null", user, "0", "null", "null"}, withoutTime(lines.get(lines.size() - 2)));
        assertArrayEquals(new String[]{"59", aid, "T", "105", "2", "j005", "0", country, "200", "1", "1.0",
                "null", "null", "1_x", "0", user, "null", "null", "3", "null"}, withoutTime(lines.get(lines.size() - 1)));
    }
}
