// Stand-in for the statistics uploader's StatisticsManager: keeps a user id and appends the
// statistics lines to a local file instead of uploading them.
package com.cs.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static final String SP_NAME = "statistics_sdk";
    private static final String KEY_USER_ID = "userId";
    private static final String LOG_FILE = "statistics.log";

    private static StatisticsManager sInstance;

    private final Context mContext;

    private StatisticsManager(Context context) {
        mContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
    }

    /** An id made on first use and kept in SharedPreferences. */
    public static synchronized String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String userId = sp.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_USER_ID, userId).commit();
        }
        return userId;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager(context);
        }
        return sInstance;
    }

    /** Appends the line to statistics.log in the files folder and logs it. */
    public synchronized void upLoadStaticData(String data) {
        Log.i(TAG, data);
        File file = new File(mContext.getFilesDir(), LOG_FILE);
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }
}
