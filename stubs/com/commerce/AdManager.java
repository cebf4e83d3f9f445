// Stand-in for the ad SDK's AdManager: logs the show and click statistics instead of uploading them.
package com.commerce;

import android.content.Context;
import android.util.Log;

public class AdManager {

    private static final String TAG = "AdManager";

    public static void showAdStatistic(Context context, int moduleId, AdWrapper adWrapper) {
        Log.i(TAG, "show ad, module " + moduleId);
    }

    public static void clickAdStatistic(Context context, int moduleId, AdWrapper adWrapper) {
        Log.i(TAG, "click ad, module " + moduleId);
    }
}
