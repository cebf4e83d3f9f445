// Stand-in for the buy-channel attribution SDK's BuyChannelApi: with no attribution server every
// install is organic, so the buy channel is the one given at init, kept in SharedPreferences.
package com.cs.bd.buychannel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BuyChannelApi {

    private static final String TAG = "BuyChannelApi";
    private static final String SP_NAME = "buychannel_sdk";
    private static final String KEY_BUY_CHANNEL = "buyChannel";
    private static final String KEY_SECOND_USER_TYPE = "secondUserType";
    private static final String KEY_UPLOADED_19 = "uploadedProtocal19";

    private static final List<IBuyChannelUpdateListener> sListeners = new ArrayList<>();
    private static boolean sDebug;

    public static void preInit(boolean flag, Application application) {
        log("preInit");
    }

    public static void setDebugMode() {
        sDebug = true;
    }

    public static void init(Application application, BuySdkInitParams params) {
        String buyChannel = (params.mIsOldUserWithoutSdk && params.mOldBuyChannel != null)
                ? params.mOldBuyChannel
                : params.mChannel;
        SharedPreferences sp = getSp(application);
        boolean uploaded19 = sp.getBoolean(KEY_UPLOADED_19, false);
        sp.edit()
                .putString(KEY_BUY_CHANNEL, buyChannel)
                .putInt(KEY_SECOND_USER_TYPE, 0)
                .putBoolean(KEY_UPLOADED_19, true)
                .commit();
        log("init, buy channel " + buyChannel);
        if (!uploaded19 && params.mProtocal19Handler != null) {
            params.mProtocal19Handler.uploadProtocal19();
        }
        for (IBuyChannelUpdateListener listener : new ArrayList<>(sListeners)) {
            listener.onBuyChannelUpdate(buyChannel);
        }
    }

    public static void registerBuyChannelListener(Context context, IBuyChannelUpdateListener listener) {
        sListeners.add(listener);
    }

    public static BuyChannelBean getBuyChannelBean(Context context) {
        SharedPreferences sp = getSp(context);
        return new BuyChannelBean(sp.getString(KEY_BUY_CHANNEL, null), sp.getInt(KEY_SECOND_USER_TYPE, 0));
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.i(TAG, msg);
        }
    }
}
