/*
 * Thin wrapper over android.util.Log with one fixed tag; each level method concatenates its
 * arguments into a single message.
 */
package com.cs.bd.subscribe.util;

import android.util.Log;

/**
 * 订阅SDK的日志, 多个字符串拼接成一条
 */
public class Logger {

    private static final String TAG = "SubscribeSdk";

    public static void i(String... msgs) {
        Log.i(TAG, join(msgs));
    }

    public static void d(String... msgs) {
        Log.d(TAG, join(msgs));
    }

    public static void w(String... msgs) {
        Log.w(TAG, join(msgs));
    }

    public static void e(String... msgs) {
        Log.e(TAG, join(msgs));
    }

    /**
     * Appends the parts in order with no separator, and a null part becomes "null", so ("a", null)
     * gives "anull".
     */
    private static String join(String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            sb.append(msg);
        }
        return sb.toString();
    }
}
