// Stand-in for the maker's utility library Machine: reads the device's Android id and country.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class Machine {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM country, upper-cased, or else the default locale's country. */
    public static String getCountry(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = (telManager != null) ? telManager.getSimCountryIso() : null;
        if (!TextUtils.isEmpty(country)) {
            return country.toUpperCase(Locale.US);
        }
        return Locale.getDefault().getCountry();
    }
}
