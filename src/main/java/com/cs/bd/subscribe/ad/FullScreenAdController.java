/*
 * Process-wide singleton that keeps one FullScreenAdHelper per ad module id. buildFullScreenHelper
 * creates and stores a helper, and getmHelper looks it up later by the same id.
 */
package com.cs.bd.subscribe.ad;

import android.content.Context;
import android.util.SparseArray;

/**
 * 按广告模块id保存全屏广告
 */
public class FullScreenAdController {

    private static FullScreenAdController sInstance;

    private final Context mContext;
    private final SparseArray<FullScreenAdHelper> mHelpers = new SparseArray<>();

    private FullScreenAdController(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized FullScreenAdController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FullScreenAdController(context);
        }
        return sInstance;
    }

    /**
     * @return 该模块的广告, 未创建时为null
     */
    public FullScreenAdHelper getmHelper(int adModuleId) {
        return mHelpers.get(adModuleId);
    }

    public FullScreenAdHelper buildFullScreenHelper(int adModuleId) {
        FullScreenAdHelper helper = new FullScreenAdHelper(mContext, adModuleId);
        // Building again for an id already present replaces the stored helper, so later lookups
        // return the newest one.
        mHelpers.put(adModuleId, helper);
        return helper;
    }
}
