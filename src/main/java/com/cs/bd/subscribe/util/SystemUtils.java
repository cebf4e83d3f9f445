/*
 * Static helpers for statistics and requests: country code and Android id from the commerce
 * Machine utility, and a formatted timestamp.
 */
package com.cs.bd.subscribe.util;

import android.content.Context;

import com.cs.bd.commerce.util.Machine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtils {

    /**
     * 国家码, 同ab-test center其它请求的local参数
     */
    public static String getLocal(Context context) {
        return Machine.getCountry(context);
    }

    public static String getAndroidId(Context context) {
        return Machine.getAndroidId(context);
    }

    /**
     * 统计用的当前时间
     */
    public static String getTime() {
        // Creates a new formatter on each call and uses the device's default time zone; the US
        // locale keeps digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
