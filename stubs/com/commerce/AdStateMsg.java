// Stand-in for the ad SDK's AdStateMsg: logs ad state messages.
package com.commerce;

import android.util.Log;

public class AdStateMsg {

    private static final String TAG = "AdStateMsg";

    public static void showFullScreenLog(int moduleId, String msg) {
        Log.i(TAG, "full screen ad, module " + moduleId + ": " + msg);
    }

    public static void showAdFailMsg(int type) {
        Log.i(TAG, "ad failed, type " + type);
    }
}
