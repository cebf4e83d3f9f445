/*
 * Checks that GG0App reads the boolean meta-data SetGG0BuySDKManagerDebugMode and turns on
 * BuyChannelApi debug mode before BuyChannelApi.preInit runs. The app is created twice on the same
 * context, once without and once with the meta-data. The test compares the BuyChannelApi log tag
 * after each run.
 */
package com.gg0.companysdk;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.cs.bd.buychannel.BuyChannelApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GG0AppTest {

    /**
     * attachBaseContext is protected on ContextWrapper, so it is called by reflection. Without it,
     * onCreate would run with no base context.
     */
    private static void createApp(Context base) {
        GG0App app = new GG0App();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, base));
        app.onCreate();
    }

    @Test
    public void debugMetaDataSetsDebugModeBeforePreInit() {
        Application app = RuntimeEnvironment.getApplication();
        // Forces sDebug off and clears the log, so neither an earlier test's state nor its log
        // lines affect the first check.
        ReflectionHelpers.setStaticField(BuyChannelApi.class, "sDebug", false);
        ShadowLog.clear();
        createApp(app);
        assertTrue(ShadowLog.getLogsForTag("BuyChannelApi").isEmpty());

        Bundle metaData = new Bundle();
        metaData.putBoolean("SetGG0BuySDKManagerDebugMode", true);
        // The meta-data is set on the package's ApplicationInfo through the package manager
        // shadow, so the second createApp reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        createApp(app);
        // the stand-in logs only in debug mode, so preInit ran with it on
        assertEquals("preInit", ShadowLog.getLogsForTag("BuyChannelApi").get(0).msg);
    }
}
