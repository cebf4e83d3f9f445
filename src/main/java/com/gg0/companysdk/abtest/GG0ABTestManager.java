/*
 * Fetches A/B test configuration from AbtestCenterService and shares the result with Unity. init
 * must run first: it stores the context and the product and channel ids, and works out from a
 * saved first-run time whether the user is new and how many days have passed. fectch builds the
 * request from that state plus app version, country and Android ID. Its AbTestResultCallback turns
 * the response into a flat name-to-value map held in currentRemoteConfig. Success or failure is
 * then sent to a named Unity game object as "1" or "0". The value getters return fixed defaults
 * until a config has arrived.
 */
package com.gg0.companysdk.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GG0ABTestManager {
    private static final String SP_NAME = "GG0ABTestManager";
    private static final String SP_KEY_INSTALL_TIME = "InstallTime";
    private static final String TAG = "GG0ABTestManager";
    private static final String FectchSuccess = "1";
    private static final String FectchFail = "0";

    /**
     * Set only by init. fectch, getLocal, getAid and the response parser all use it.
     */
    private static Context context;
    private static int cid;
    private static int cid2;

    /**
     * New-user flag and day count, computed in init and sent as isupgrade and cdays.
     */
    private static boolean isNewUser = false;
    private static int installTime = 0;
    /**
     * Stays null until a successful response replaces it with the parsed map.
     */
    private static HashMap<String, Object> currentRemoteConfig = null;

    /**
     * On the first run, no time is stored, so the current time is saved, the user counts as new
     * and the day count is 1. Later runs count whole days since that saved time.
     */
    public static void init(Context appContext, int productID, int channelID) {
        context = appContext;
        cid = productID;
        cid2 = channelID;

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();

        long now = System.currentTimeMillis();
        long installTimeSP = sp.getLong(SP_KEY_INSTALL_TIME, 0);
        if (installTimeSP == 0) {
            isNewUser = true;
            installTime = 1;
            edit.putLong(SP_KEY_INSTALL_TIME, now);
        } else {
            isNewUser = false;
            // Elapsed milliseconds divided by one day, then floored. For example, 36 hours gives
            // 1.5, which becomes 1. Three days give 3. Under 24 hours gives 0, which the next line
            // raises to 1.
            installTime = (int) Math.floor((now - installTimeSP) / (24 * 60 * 60 * 1000f));
            if (installTime == 0) installTime = 1;
        }

        // Writes in the background. Only the first run has a change to persist.
        edit.apply();
    }

    public static void enableLog(boolean enable) { AbtestCenterService.enableLog(enable); }

    /**
     * Unity entry point; uses the current Unity activity as the context.
     */
    public static void init(int productID, int channelID) {
        init(UnityPlayer.currentActivity, productID, channelID);
    }

    /**
     * True only after onGetABConfig has stored a parsed config.
     */
    public static boolean canReadCfgValue() { return (currentRemoteConfig != null); }

    public static boolean containsKey(String key) {
        return currentRemoteConfig == null
            ? false
            : currentRemoteConfig.keySet().contains(key);
    }

    /**
     * Returns "" only while no config is loaded. After that, a key that is not present yields
     * null.
     */
    public static String getStringCfgValue(String key) {
        return currentRemoteConfig == null
            ? ""
            : (String) currentRemoteConfig.get(key);
    }

    /**
     * -1 only signals that no config is loaded. A loaded value is cast to Integer, so the key must
     * hold an integer.
     */
    public static int getIntCfgValue(String key) {
        return currentRemoteConfig == null
            ? -1
            : (Integer) currentRemoteConfig.get(key);
    }

    /**
     * Sends neither user type nor channel: -9999 means no user type is set.
     */
    public static void fectch(final String callbackGameObjectName, final String callbackMethodName, int[] sids) {
        fectch(callbackGameObjectName, callbackMethodName, sids, -9999, null);
    }

    public static void fectch(final String callbackGameObjectName, final String callbackMethodName
                            , int[] sids, int userType, String channel) {
        // Version code stays 0 if the package lookup fails.
        int code = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AbtestCenterService.Builder builder =
            new AbtestCenterService.Builder()
                .sid(sids)
                .cid(cid)
                .cid2(cid2)
                .cversion(code)
                .local(getLocal())
                .entrance(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE)
                .cdays(installTime)
                .isupgrade(isNewUser ? 2 : 1)
                .aid(getAid())
                .isSafe(true);

        // Optional request fields are added only when a real user type or a non-empty channel is
        // given.
        if (userType != -9999) builder.user_from(userType);
        if (!TextUtils.isEmpty(channel)) builder.utm_source(channel);

        AbtestCenterService service = builder.build(context);
        try {
            // The two failure callbacks log the error and send "0". The success callback stores
            // the map, logs each entry and sends "1".
            service.send(new AbTestResultCallback() {
                @Override public void onException(THttpRequest httpRequest, String msg, int code) {
                    Log.e(TAG, msg + " " + code);
                    UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, FectchFail);
                }

                @Override public void onException(THttpRequest httpRequest, int httpStatusCode) {
                    Log.e(TAG, " " + httpStatusCode);
                    UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, FectchFail);
                }

                @Override protected void onGetABConfig(HashMap<String, Object> map) throws JSONException {
                    // Replaces any earlier config completely; keys from a previous fetch do not
                    // survive.
                    currentRemoteConfig = map;

                    Iterator<String> iterator = currentRemoteConfig.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Log.i(TAG, key + ":" + currentRemoteConfig.get(key).toString());
                    }

                    UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, FectchSuccess);
                }
            });
        } catch (ParamException e) {
            // A parameter error is only logged here; no message goes to Unity.
            Log.e("error", e.getErrorMessage());
        }
    }

    /**
     * Uses the SIM country ISO code, and falls back to the locale's country when that code is
     * empty. If the telephony service is unavailable, "US" is kept and the locale is not
     * consulted.
     */
    private static String getLocal() {
        String country = "US";

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = context.getResources().getConfiguration().locale;

        if(telManager != null) {
            country = telManager.getSimCountryIso();
        }

        // 当手机不存在SIm卡及SIM卡因故不能读取的时候
        if (TextUtils.isEmpty(country)) {
            country = locale.getCountry();
        }

        return country;
    }

    private static String getAid(){
        // The device's Android ID from secure settings, sent as the request's aid.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取AB配置结果的监听
     */
    public static abstract class AbTestResultCallback implements AbtestCenterService.ResultCallback {
        /**
         * Only status 200 is handled by onResponse.
         */
        private static final String KEY_RESPONSE_STATUS = "status";
        private static final int RESPONSE_SUCCESS = 200;
        private static final int PARAMETER_ERROR = 400;

        /**
         * Parses the response text. Every "datas" key starting with "infos" adds the first entry
         * of its "cfgs" array. cfg_tb_id is skipped, cfg_id values go into a separate id set, and
         * all other fields go into the config map. For example,
         * {"infos_1":{"cfgs":[{"cfg_tb_id":5,"cfg_id":"12","color":"red"}]}} gives the map
         * {color=red} and the ids {"12"}.
         */
        @Override public void onResponse(String response) {
            JSONTokener result = new JSONTokener(response);
            JSONObject responseJson;
            try {
                responseJson = (JSONObject) result.nextValue();
                // The status must be an integer JSON value for this cast.
                int status = (Integer) responseJson.opt(KEY_RESPONSE_STATUS);

                switch (status) {
                    case RESPONSE_SUCCESS:
                        JSONObject datas = (JSONObject) responseJson.opt("datas");

                        HashMap<String, Object> cfg = new HashMap<String, Object>();//key:name,value:实验值
                        HashSet<String> cfgIds = new HashSet<String>();

                        for (Iterator<String> iter = datas.keys(); iter.hasNext();) {
                            String key = iter.next();
                            if (key.startsWith("infos")) {
                                JSONObject  infos = (JSONObject) datas.opt(key);
                                JSONArray cfgs = (JSONArray) infos.opt("cfgs");
                                // Only the first config of each block is read. An empty array
                                // gives null and the block is skipped.
                                JSONObject firstCfg = (JSONObject) cfgs.opt(0);
                                if (firstCfg != null) {
                                    Iterator<String> cfgKeys = firstCfg.keys();
                                    while (cfgKeys.hasNext()) {
                                        String cfg_key = cfgKeys.next();
                                        if(cfg_key.equals("cfg_tb_id")) continue;
                                        if(cfg_key.equals("cfg_id")){
                                            cfgIds.add(firstCfg.optString(cfg_key));
                                        }else{
                                            // When two blocks share a field name, the block
                                            // iterated last sets the value.
                                            cfg.put(cfg_key, firstCfg.opt(cfg_key));
                                        }
                                    }
                                }
                            }
                        }

                        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                        final SharedPreferences.Editor edit = sp.edit();
                        // Saves the collected config ids, replacing the previously stored set.
                        edit.putStringSet("AllABTestCfgId", cfgIds);
                        edit.apply();

                        // Called only after the ids are saved; subclasses receive the flat map.
                        onGetABConfig(cfg);
                        break;

                    // Any status other than 200 is ignored without calling onGetABConfig.
                    default:
                        break;
                }

            } catch (JSONException e) {
                // JSON errors go to onJSONException, which does nothing unless a subclass
                // overrides it.
                onJSONException(e);
                e.printStackTrace();
            }
        }

        /**
         * 获取AB配置出现异常的结果回调
         * @param e 错误原因
         */
        protected void onJSONException(JSONException e){}

        /**
         * 获取AB配置结果的回调方法
         * @param allCfgs 实验配置，key 为配置名
         */
        protected abstract void onGetABConfig(HashMap<String, Object> allCfgs) throws JSONException;
    }
}
