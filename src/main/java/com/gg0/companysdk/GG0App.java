/*
 * Application subclass that prepares the buy SDK when the process starts. It reads a boolean
 * manifest meta-data flag, optionally switches the SDK to debug mode, and then calls its preInit.
 * Both calls reach the SDK class only through reflection, so any failure, including the class
 * being absent, is only logged.
 */
package com.gg0.companysdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;

public class GG0App extends Application {
    private static String TAG = "GG0App";

    @Override public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        initGG0BuySDKManager();
    }

    private void initGG0BuySDKManager() {
        boolean needSetGG0BuySDKManagerDebugMode = false;
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. A missing flag reads as
            // false.
            needSetGG0BuySDKManagerDebugMode = info.metaData != null
                    && info.metaData.getBoolean("SetGG0BuySDKManagerDebugMode", false);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, debug mode stays off and pre-initialisation still runs.
            e.printStackTrace();
        }

        // Debug mode is set before preInit so it is already on when pre-initialisation runs.
        if (needSetGG0BuySDKManagerDebugMode) setGG0BuySDKManagerDebugMode();
        preInitGG0BuySDKManager();
    }

    private void preInitGG0BuySDKManager() {
        try {
            Class<?> buySdkManagerClass = Class.forName("com.gg0.companysdk.buysdk.GG0BuySDKManager");
            Method method = buySdkManagerClass.getMethod("preInit", Context.class);
            // Null receiver: preInit is called as a static method, with the application as its
            // Context.
            method.invoke(null, this);
        } catch (Exception e) {
            Log.e(TAG, "preInitGG0BuySDKManager Fail.");
        }
    }

    private void setGG0BuySDKManagerDebugMode() {
        try {
            Class<?> buySdkManagerClass = Class.forName("com.gg0.companysdk.buysdk.GG0BuySDKManager");
            Method method = buySdkManagerClass.getMethod("SetDebugMode");
            method.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "setGG0BuySDKManagerDebugMode Fail.");
        }
    }

}
