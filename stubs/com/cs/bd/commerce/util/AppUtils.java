// Stand-in for the maker's utility library AppUtils: reads this app's version and install time
// from the PackageManager.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    public static int getAppVersionCode(Context context) {
        try {
            return getPackageInfo(context, context.getPackageName()).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return getPackageInfo(context, context.getPackageName()).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static long getAppInstallTime(Context context, String packageName, long defaultValue) {
        try {
            return getPackageInfo(context, packageName).firstInstallTime;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0);
    }
}
