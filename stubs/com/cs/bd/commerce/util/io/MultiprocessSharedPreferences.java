// Stand-in for the maker's utility library MultiprocessSharedPreferences: one process here, so it
// hands on to the context's own SharedPreferences.
package com.cs.bd.commerce.util.io;

import android.content.Context;
import android.content.SharedPreferences;

public class MultiprocessSharedPreferences {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
