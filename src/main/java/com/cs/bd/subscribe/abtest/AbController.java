/*
 * Tracks, for each 634 config id, when an ad or subscribe page was last shown and how many of each
 * were shown today. The data lives in SAbBean610's shared preferences file. Counts are tied to a
 * stored day stamp, so after midnight they read as 0 until the next save resets both.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.subscribe.SubscribeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 界面切换时广告与订阅的展示间隔与每天的展示次数
 */
public class AbController {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * @return 该配置从未展示过, 或距离上一次展示广告/订阅已有ejectSplitTime分钟
     */
    public static boolean isExpandSplitTime(Context context, int ejectSplitTime, int cfgId) {
        long lastTime = getSp(context).getLong("ab_show_time_" + cfgId, 0);
        // A stored time of 0 means never shown. With ejectSplitTime 30, the gap must reach
        // 1,800,000 ms.
        return lastTime == 0 || System.currentTimeMillis() - lastTime >= ejectSplitTime * 60 * 1000L;
    }

    public static int getSubscribeShowCounts(Context context, int cfgId) {
        return getTodayCount(context, "ab_subscribe_count_" + cfgId, cfgId);
    }

    public static int getAdShowCounts(Context context, int cfgId) {
        return getTodayCount(context, "ab_ad_count_" + cfgId, cfgId);
    }

    public static void saveSubscribeTimeAndCount(Context context, int cfgId) {
        saveTimeAndCount(context, "ab_subscribe_count_" + cfgId, cfgId);
    }

    public static void saveAdTimeAndCount(Context context, int cfgId) {
        saveTimeAndCount(context, "ab_ad_count_" + cfgId, cfgId);
    }

    /**
     * @return 安装后的整天数, 至少为1
     */
    public static int calculateCDays(Context context) {
        long installTime = SubscribeManager.getInstance(context).getLocalConfig().getInstallTimeStamp();
        long days = (System.currentTimeMillis() - installTime) / ONE_DAY;
        // Integer division rounds down: 36 hours gives 1 and 49 hours gives 2. Under a day gives
        // 0, which is raised to 1.
        return (int) Math.max(days, 1);
    }

    private static int getTodayCount(Context context, String countKey, int cfgId) {
        SharedPreferences sp = getSp(context);
        // A count saved on an earlier day reads as 0.
        return today().equals(sp.getString("ab_count_day_" + cfgId, null)) ? sp.getInt(countKey, 0) : 0;
    }

    private static void saveTimeAndCount(Context context, String countKey, int cfgId) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        // The count is computed before the reset, so on a new day it is 1. The later putInt for
        // countKey in the same editor replaces the 0 written by the reset, while the other counter
        // stays 0.
        int count = getTodayCount(context, countKey, cfgId) + 1;
        if (!today().equals(sp.getString("ab_count_day_" + cfgId, null))) {
            // 新的一天, 两种次数都重新计算
            editor.putInt("ab_subscribe_count_" + cfgId, 0).putInt("ab_ad_count_" + cfgId, 0)
                    .putString("ab_count_day_" + cfgId, today());
        }
        editor.putLong("ab_show_time_" + cfgId, System.currentTimeMillis())
                .putInt(countKey, count).commit();
    }

    private static String today() {
        // Uses the default time zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static SharedPreferences getSp(Context context) {
        return SAbBean610.getSp(context);
    }
}
