/*
 * Wraps the buy-channel SDK for a Unity game. preInit hands the application to the SDK early. init
 * records whether this is the first run, builds the channel parameters and then starts the SDK.
 * The first-run flag is kept in a private SharedPreferences file and set to false by the first
 * init, so only that call reports a new user. init also saves the application context in a static
 * field, which getChannel and getUserType read, so those two need init to have run first.
 */
package com.gg0.companysdk.buysdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.BuySdkInitParams;
import com.cs.bd.buychannel.IBuyChannelUpdateListener;
import com.gg0.companysdk.statistic.GG0StatisticsManager;
import com.unity3d.player.UnityPlayer;

public class GG0BuySDKManager {

    private static final String TAG = "GG0BuySDK";
    // SharedPreferences file name
    private static final String SP_NAME = "GG0BuySDKManager";

    /**
     * The flag defaults to true when absent, so an install that has never run init counts as a new
     * user.
     */
    private static final String SP_KEY_NEW_USER = "NewUser";  // value is boolean

    /**
     * Null until init stores the application context here.
     */
    public static Context context;

    /**
     * Unity-facing overload that uses the current Unity activity as the context.
     */
    public static void preInit() {
        preInit(UnityPlayer.currentActivity);

    }

    public static void preInit(Context mContext) {

        // The application context is cast to Application, so the context passed in must belong to
        // an app whose application context is an Application instance.
        BuyChannelApi.preInit(true, (Application) mContext.getApplicationContext());

    }


    public static void init(int funId, String cid, String productKey, String accessKey) {
        init(UnityPlayer.currentActivity, funId, cid, productKey, accessKey);
    }

    public static void init(int funId, String cid, String productKey, String accessKey, boolean isOldUserWithoutBuySDK) {
        init(UnityPlayer.currentActivity, funId, cid, productKey, accessKey, isOldUserWithoutBuySDK);
    }

    public static void init(Context mContext, int funId, String cid, String productKey, String accessKey) {
        init(mContext, funId, cid, productKey, accessKey, false);
    }

    public static void init(Context mContext, int funId, String cid, String productKey, String accessKey, boolean isOldUserWithoutBuySDK) {
        // 保存全局变量
        context = mContext.getApplicationContext();

        Application application = (Application) mContext.getApplicationContext();
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Read before the flag is cleared, so the first init still sees true and the 19-report
        // handler below captures that value.
        final boolean isNewUser = sp
                .getBoolean(SP_KEY_NEW_USER, true);
        if (isNewUser) {
            editor.putBoolean(SP_KEY_NEW_USER, false);
        }
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a second init in the same process already reads false.
        editor.apply();

        /**
         * 上报19广播
         */
        BuySdkInitParams.IProtocal19Handler handle = new BuySdkInitParams.IProtocal19Handler() {
            @Override
            public void uploadProtocal19() {
                // Reports with the value captured at init time, for example true on the first
                // launch and false on every later launch.
                GG0StatisticsManager.upload19Statistics(isNewUser, "200");
            }
        };
        BuySdkInitParams.Builder buyChannelBuilder = new BuySdkInitParams.Builder("200", funId, cid, handle, false, productKey, accessKey);
        // Old-user handling applies only when the caller asks for it and this is the first
        // recorded init, which marks an existing install running this SDK for the first time.
        if (isOldUserWithoutBuySDK) {
            if (isNewUser) {
                buyChannelBuilder.isOldUserWithoutSdk(true);
                buyChannelBuilder.oldBuyChannel(null); // 兼容老用户升级之前的渠道
            }

        }


        //-----------设置自然量统计结果回调----------
        BuyChannelApi.registerBuyChannelListener(mContext, new IBuyChannelUpdateListener() {
            @Override
            public void onBuyChannelUpdate(String s) {
                Log.i(TAG, "onBuyChannelUpdate " + s);
            }
        });
        //-----------设置buychannel-----------
        BuyChannelApi.init(application, buyChannelBuilder.build());
    }

    public static void SetDebugMode(){
        BuyChannelApi.setDebugMode();
    }

    public static String getChannel() {
        // Looks up the stored channel bean through the context saved by init.
        return BuyChannelApi.getBuyChannelBean(context).getBuyChannel();
    }

    public static int getUserType() {
        return BuyChannelApi.getBuyChannelBean(context).getSecondUserType();
    }

}
