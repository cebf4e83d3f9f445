package com.cs.bd.subscribe;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.subscribe.abtest.SAbBean610;
import com.cs.bd.subscribe.abtest.SAbBean634;
import com.cs.bd.subscribe.abtest.SubscribeAbTestRequest;
import com.cs.bd.subscribe.ad.FullScreenAdController;
import com.cs.bd.subscribe.client.ClientInfo;
import com.cs.bd.subscribe.client.UtmSrcInfo;
import com.cs.bd.subscribe.data.SplashResourses;
import com.cs.bd.subscribe.download.DownloadManager;
import com.cs.bd.subscribe.receiver.NetWorkStateReceiver;
import com.cs.statistic.StatisticsManager;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers. Robolectric keeps static state between tests, so each test starts with
 * reset().
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Clears the process-wide singletons that hold a context or data of an earlier test. */
    public static void reset() throws Exception {
        clear(SubscribeManager.class, "sInstance");
        SubscribeManager.isLoadingCfg = false;
        clear(SAbBean610.class, "sOnline");
        clear(SAbBean610.class, "sLocal");
        clear(SAbBean634.class, "sInstance");
        clear(FullScreenAdController.class, "sInstance");
        clear(DownloadManager.class, "sInstance");
        clear(NetWorkStateReceiver.class, "sInstance");
        clear(SplashResourses.class, "mInstance");
        clear(SplashResourses.class, "sCacheFilePath");
        clear(SubscribeAbTestRequest.class, "connectedListener");
        clear(StatisticsManager.class, "sInstance");
        clear(AsyncImageManager.class, "sInstance");
        SubscribeHelper.unregisterGpStoreDialogListener();
        BillingClient.resetStore();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Inits the SDK as the app does, with the given public key (null for none). */
    public static void initSdk(Context context, String publicKey) {
        SubscribeHelper.init(context, ClientInfo.newBuilder()
                .utmSrcInfo(new UtmSrcInfo("organic", 1))
                .installTimeStamp(System.currentTimeMillis())
                .gpBillingBse64PublicKey(publicKey)
                .build());
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages Unity received, as "gameObject.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The statistic lines handed to the statistics stand-in, each split on "||". */
    public static List<String[]> statisticLines(Context context) {
        String text = FileUtil.readFileToString(new File(context.getFilesDir(), "statistics.log").getPath());
        List<String[]> lines = new ArrayList<>();
        for (String line : text == null ? Collections.<String>emptyList() : Arrays.asList(text.split("\n"))) {
            lines.add(line.split("\\|\\|", -1));
        }
        return lines;
    }

    /** The statistic lines of one operation (the optionCode field), oldest first. */
    public static List<String[]> statisticLines(Context context, String operation) {
        List<String[]> lines = new ArrayList<>();
        for (String[] line : statisticLines(context)) {
            if (line.length > 5 && line[5].equals(operation)) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Encrypts a server answer the way the ab-test center does (formats.md section 1). */
    public static String desEncrypt(String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
