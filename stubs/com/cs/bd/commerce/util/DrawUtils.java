// Stand-in for the maker's utility library DrawUtils: converts dip to pixels with the display density.
package com.cs.bd.commerce.util;

import android.content.Context;

public class DrawUtils {

    private static float sDensity = 1.0f;

    public static void resetDensity(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dip) {
        return (int) (dip * sDensity + 0.5f);
    }
}
