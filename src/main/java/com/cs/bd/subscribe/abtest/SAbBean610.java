/*
 * Holds the sid 610 subscribe config as a list of per-scene JSON entries taken from
 * datas.infos.cfgs. There are two static copies. The online copy is saved in multiprocess shared
 * preferences with the request time, buy channel and user source, and getOnline restores it
 * lazily. The local copy comes from the assets file and stays only in memory. SubscribeManager
 * picks one copy, finds the scene with getCfg and turns it into SubscribeData with
 * toSubscribeData. The same preferences file also holds AbController and SAbBean634 data.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.io.MultiprocessSharedPreferences;
import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.client.custom.SubscribeData;
import com.cs.bd.subscribe.data.LocalConfig;
import com.cs.bd.subscribe.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅(sid 610)的ab配置: 在线数据保存在本地, 本地配置文件的数据只在内存中
 */
public class SAbBean610 {

    static final String SP_KEY_DATA = "SAbBean610_data";
    static final String SP_KEY_LAST_REQUEST_TIME = "SAbBean610_last_request_time";
    /**
     * Stores the buy channel and user source joined by "&" as they were when the data was saved.
     */
    static final String SP_KEY_DATA_PRAMS = "SAbBean_data_prams";

    private static SAbBean610 sOnline;
    private static SAbBean610 sLocal;

    private final JSONArray mCfgs;

    private SAbBean610(JSONObject repJson) {
        JSONObject infos = repJson.optJSONObject("datas") == null ? null
                : repJson.optJSONObject("datas").optJSONObject("infos");
        JSONArray cfgs = infos == null ? null : infos.optJSONArray("cfgs");
        // If any level is missing the list is empty, so getCfg returns null for every scene.
        mCfgs = cfgs == null ? new JSONArray() : cfgs;
    }

    public static void updateSAbBean610(Context context, JSONObject repJson, boolean isLocalCfg) {
        // Local data returns here, so it is never saved or time-stamped.
        if (isLocalCfg) {
            sLocal = new SAbBean610(repJson);
            return;
        }
        sOnline = new SAbBean610(repJson);
        LocalConfig localConfig = SubscribeManager.getInstance(context).getLocalConfig();
        getSp(context).edit().putString(SP_KEY_DATA, repJson.toString())
                .putLong(SP_KEY_LAST_REQUEST_TIME, System.currentTimeMillis())
                .putString(SP_KEY_DATA_PRAMS, localConfig.getUtmSource().getBuyChannel() + "&" + localConfig.getUtmSource().getUserFrom())
                .commit();
    }

    /**
     * @return 在线数据(内存中没有时读取保存的数据), 从未获取过时为null
     */
    public static SAbBean610 getOnline(Context context) {
        if (sOnline == null) {
            String data = getSp(context).getString(SP_KEY_DATA, null);
            try {
                // If the saved data cannot be parsed, the error is logged and sOnline stays null,
                // so each later call tries to parse it again.
                sOnline = data == null ? null : new SAbBean610(new JSONObject(data));
            } catch (JSONException e) {
                Logger.e("SAbBean610 saved data is broken: " + e);
            }
        }
        return sOnline;
    }

    public static SAbBean610 getLocal() {
        return sLocal;
    }

    static SharedPreferences getSp(Context context) {
        // Multiprocess preferences let other processes read the same saved config.
        return MultiprocessSharedPreferences.getSharedPreferences(context, "subscribeSdkCfg", Context.MODE_PRIVATE);
    }

    /**
     * @return 该场景的配置, 没有时为null
     */
    public JSONObject getCfg(int sceneId) {
        for (int i = 0; i < mCfgs.length(); i++) {
            JSONObject cfg = mCfgs.optJSONObject(i);
            // The first matching entry wins. An entry without "scene" reads as -1 and matches only
            // scene id -1.
            if (cfg != null && cfg.optInt("scene", -1) == sceneId) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * 把一个场景的配置转成订阅数据
     */
    public static SubscribeData toSubscribeData(JSONObject cfg, boolean isLocalData) {
        SubscribeData data = new SubscribeData();
        data.setTitle(cfg.optString("title"));
        data.setSubTitle(cfg.optString("subtitle"));
        data.setBanner(cfg.optString("banner"));
        data.setDescription(cfg.optString("description"));
        data.setMoreText(cfg.optString("more_text"));
        data.setButtonConfirmText(cfg.optString("button_text"));
        data.setVideoUrl(cfg.optString("video_url"));
        data.setCloseButtonPosition(cfg.optInt("close_button_position"));
        data.setDefaultSelectPrice(cfg.optInt("default_select_price"));
        data.setDefaultButtonEffect(cfg.optInt("default_button_effect"));
        int hijackReturnKey = cfg.optInt("hijack_return_key");
        // Any positive value turns on return-key hijacking and is kept as the key setting.
        // Home-key hijacking needs exactly 1.
        data.setIfHijackReturnKey(hijackReturnKey > 0);
        data.setHijackReturnKey(hijackReturnKey);
        data.setIfHijackHomeKey(cfg.optInt("hijack_home_key") == 1);
        data.setUserProperty(cfg.optInt("user_property"));
        // SubscribeManager reads this flag to label the data as local or online.
        data.setLocalData(isLocalData);
        List<SubscribeData.SubscribeItem> items = new ArrayList<>();
        JSONArray array = cfg.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            SubscribeData.SubscribeItem item = new SubscribeData.SubscribeItem();
            item.setItemTitle(json.optString("title"));
            item.setItemSubTitle(json.optString("subtitle"));
            item.setLabel(json.optString("label"));
            item.setSubscribeId(json.optString("subscribe_id"));
            item.setPriceId(json.optInt("price_id"));
            // sku_type defaults to "subs". Other missing strings become "" and missing ints become
            // 0.
            item.setSkuType(json.optString("sku_type", "subs"));
            item.setServiceType(json.optInt("service_type"));
            items.add(item);
        }
        data.setSubscribeItems(items);
        return data;
    }
}
