/*
 * Holds the sid 634 config: an abtest id and a list of screen-switch entries from datas.infos.
 * Each entry is wrapped in AbBean634Cfg, whose getters read the raw JSON. A single static instance
 * lives in memory; getInstance restores it lazily from SAbBean610's shared preferences.
 * updateSAbBean634, called by AbTestRequest on a status-200 reply, replaces the instance and saves
 * it with the request time.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;

import com.cs.bd.subscribe.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 界面切换时展示广告或订阅(sid 634)的ab配置, 保存在本地
 */
public class SAbBean634 {

    static final String SP_KEY_DATA = "SAbBean634_data";
    static final String SP_KEY_LAST_REQUEST_TIME = "SAbBean634_last_request_time";

    private static SAbBean634 sInstance;

    private final int mAbTestId;
    private final List<AbBean634Cfg> mCfgs = new ArrayList<>();

    private SAbBean634(JSONObject repJson) {
        JSONObject datas = repJson.optJSONObject("datas");
        JSONObject infos = datas == null ? null : datas.optJSONObject("infos");
        // Missing datas or infos gives abtest id 0 and no entries.
        mAbTestId = infos == null ? 0 : infos.optInt("abtest_id");
        JSONArray cfgs = infos == null ? null : infos.optJSONArray("cfgs");
        for (int i = 0; cfgs != null && i < cfgs.length(); i++) {
            mCfgs.add(new AbBean634Cfg(cfgs.optJSONObject(i)));
        }
    }

    /**
     * @return 当前配置, 没有数据时为空配置
     */
    public static SAbBean634 getInstance(Context context) {
        if (sInstance == null) {
            // Defaults to "{}", so with nothing saved the result is an empty config, never null.
            String data = SAbBean610.getSp(context).getString(SP_KEY_DATA, "{}");
            try {
                sInstance = new SAbBean634(new JSONObject(data));
            } catch (JSONException e) {
                Logger.e("SAbBean634 saved data is broken: " + e);
                // Unreadable saved data also yields an empty config. Because sInstance is then
                // set, the saved data is not parsed again until an update.
                sInstance = new SAbBean634(new JSONObject());
            }
        }
        return sInstance;
    }

    /**
     * 保存服务器返回的数据并更新当前配置
     */
    public static void updateSAbBean634(Context context, JSONObject repJson) {
        sInstance = new SAbBean634(repJson);
        SAbBean610.getSp(context).edit().putString(SP_KEY_DATA, repJson.toString())
                .putLong(SP_KEY_LAST_REQUEST_TIME, System.currentTimeMillis()).commit();
    }

    public List<AbBean634Cfg> getCfgs() {
        return mCfgs;
    }

    public int getAbTestId() {
        return mAbTestId;
    }

    public Set<Integer> getAdModuleIdSet() {
        Set<Integer> set = new HashSet<>();
        for (AbBean634Cfg cfg : mCfgs) {
            // Duplicate module ids collapse into one, and an entry without ad_module_id adds 0.
            set.add(cfg.getAdModuleId());
        }
        return set;
    }

    /**
     * 一次界面切换(interface1到interface2)的配置
     */
    public static class AbBean634Cfg {
        /**
         * Getters use optInt and optString, so a missing key reads as 0 or "".
         */
        private final JSONObject mJson;

        AbBean634Cfg(JSONObject json) {
            mJson = json;
        }

        public int getCfgId() {
            return mJson.optInt("cfg_id");
        }

        public String getInterface1() {
            return mJson.optString("interface1");
        }

        public String getInterface2() {
            return mJson.optString("interface2");
        }

        /** 分钟 */
        public int getEjectSplitTime() {
            // AbController.isExpandSplitTime converts these minutes to milliseconds.
            return mJson.optInt("eject_split_time");
        }

        public String getInterfacePriority() {
            return mJson.optString("interface_priority");
        }

        public int getSubscribeTimesOnline() {
            return mJson.optInt("subscribe_times_online");
        }

        public int getAdTimesOnline() {
            return mJson.optInt("ad_times_online");
        }

        public int getAdModuleId() {
            return mJson.optInt("ad_module_id");
        }

        public String getSubscribeScene() {
            return mJson.optString("subscribe_scene");
        }

        @Override
        public String toString() {
            return mJson.toString();
        }
    }
}
