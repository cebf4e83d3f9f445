package com.gg0.companysdk;

import android.app.Activity;
import android.os.Looper;

import com.gg0.companysdk.abtest.GG0ABTestManager;
import com.gg0.companysdk.buysdk.GG0BuySDKManager;
import com.gg0.companysdk.subs.GG0SubsManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the Unity game that loads this plug-in: Android (Robolectric here) starts the
 * app and an Activity, then the game's scripts call the plug-in classes in the order the game does.
 * It prints what each call returns and each message that Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private int mSeen;

    @Test
    public void playTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        GG0BuySDKManager.init(1572, "1", "product_key", "access_key");
        print("GG0BuySDKManager.getChannel()", GG0BuySDKManager.getChannel());
        print("GG0BuySDKManager.getUserType()", GG0BuySDKManager.getUserType());

        GG0ABTestManager.init(1, 200);
        GG0ABTestManager.fectch("AbTest", "OnFetched", new int[]{610});
        awaitUnity(1);
        print("GG0ABTestManager.canReadCfgValue()", GG0ABTestManager.canReadCfgValue());

        GG0SubsManager.init("");
        GG0SubsManager.prepareSubscribe(1, "Subs", "OnSubscribeReady");
        awaitUnity(1);
        GG0SubsManager.onBuyClick("Subs", "OnBuyResult", 0);
        awaitUnity(1);
        GG0SubsManager.queryAllSubsPurchases("Subs", "OnQueryResult");
        awaitUnity(1);
        print("GG0SubsManager.didSubValid(\"vip_week\")", GG0SubsManager.didSubValid("vip_week"));
        GG0SubsManager.quitSubscribe();
        print("GG0SubsManager.quitSubscribe()", "done");
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /** Waits until Unity has received that many more messages, and prints them. */
    private void awaitUnity(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        while (logs.size() < mSeen + count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            logs = ShadowLog.getLogsForTag("Unity");
        }
        for (; mSeen < logs.size(); mSeen++) {
            System.out.println("Unity receives: " + logs.get(mSeen).msg);
        }
    }
}
