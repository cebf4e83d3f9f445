/*
 * Keeps one process-wide set of splash screen texts and video urls, keyed by module id.
 * updateSplashResourses builds it from a server or local JSON reply; server replies are also
 * written to a cache file, and their request time and channel parameters are saved in the
 * subscribeSdkCfg preferences. getInstance returns the built set or, when none exists yet, parses
 * the cache file; refreshInstance always re-reads that file. Every construction, including one
 * from the cache, passes the collected video urls to DownloadManager.
 */
package com.cs.bd.subscribe.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.commerce.util.io.MultiprocessSharedPreferences;
import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.download.DownloadManager;
import com.cs.bd.subscribe.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏素材获取
 */
public class SplashResourses {

    /**
     * Relative to the app's files directory; getCacheFile adds that prefix.
     */
    final static String CACHE_FILE = "Subscribe"+ File.separator + "SplashResourses.data";
    static String sCacheFilePath = null;

    public static final String LAST_REQUEST_TIME = "SplashResourses_last_request_time";
    public static final String DATA_PRAMS = "SplashResourses_data_prams";


    /**
     * Replaced by updateSplashResourses and refreshInstance; whichever assigns last decides what
     * getInstance returns.
     */
    private static SplashResourses mInstance;
    HashMap<String, SplashBean> splashBeans = new HashMap<>(); // 各个种类Id广告配置
    /**
     * Kept free of duplicates, in the order the urls were first seen.
     */
    List<String> videoLists = new ArrayList<>(); //所有视频json的video_url合计

    private SplashResourses(Context context,JSONObject repJson) {

        // Server replies carry a datas array of flat entries; anything else is read as local
        // config, where each module object holds its texts in the first element of contents.
        if (repJson.has("datas")){ // 服务器json配置数据
            // An entry missing moduleId or otherwise malformed skips only itself.
            try {
                JSONArray splashArray = repJson.getJSONArray("datas");
                for (int i = 0; i < splashArray.length(); i++) {
                    try {
                        JSONObject bean = splashArray.getJSONObject(i);
                        SplashBean splashBean = new SplashBean(bean);
                        // A later entry with the same moduleId replaces the earlier bean in the
                        // map.
                        splashBeans.put(bean.getString("moduleId"), splashBean);
                        // Only real urls are queued: an empty string means cparams was missing,
                        // and the text null is what optString gives for a JSON null.
                        if (!splashBean.getVideoUrl().equals("null") && !splashBean.getVideoUrl().isEmpty() && !videoLists.contains(splashBean.getVideoUrl()) ){
                            videoLists.add(splashBean.getVideoUrl());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else { // 本地json配置数据
            Iterator<String> it = repJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    // getJSONObject throws for a key whose value is not an object, so that key is
                    // skipped by the catch below.
                    if (repJson.getJSONObject(key).has("moduleId")) { // 只处理包含moduleId字段的模块配置
                        JSONObject moduleJson = repJson.getJSONObject(key);
                        if (moduleJson.has("contents")) {
                            // Only the first element of contents is read; any further elements are
                            // ignored.
                            SplashBean splashBean = new SplashBean(moduleJson.getJSONArray("contents").getJSONObject(0));
                            // Overrides whatever moduleId optInt read from the contents entry with
                            // the module's own id.
                            splashBean.setModuleId(Integer.parseInt(moduleJson.getString("moduleId")));
                            splashBeans.put(moduleJson.getString("moduleId"), splashBean);
                            if (!splashBean.getVideoUrl().equals("null") && !splashBean.getVideoUrl().isEmpty() && !videoLists.contains(splashBean.getVideoUrl()) ){
                                videoLists.add(splashBean.getVideoUrl());
                            }
                        }
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }


        // 触发视频下载
        DownloadManager.getInstance(context).addDownloadTask(videoLists);

    }



    public static class SplashBean {

        private String name; // 标题1
        private String title; // 标题2
        private String description; // 标题3
        private String banner; // 背景图
        private String more_name; // 标题4
        private String icon_name; // 底部标识
        private String icon_desc; // 底部标识对应文案
        private String button_name; // 浮窗按钮文言
        private String videoUrl; // 视频Url
        private int moduleId;

        public SplashBean(JSONObject contentJson){

            name = contentJson.optString("name");
            title = contentJson.optString("title");
            description = contentJson.optString("description");
            banner = contentJson.optString("banner");
            more_name = contentJson.optString("more_name");
            icon_name = contentJson.optString("icon_name");
            icon_desc = contentJson.optString("icon_desc");
            button_name = contentJson.optString("button_name");
            // 0 when the key is missing or not a number.
            moduleId = contentJson.optInt("moduleId",0);

            // cparams holds the video url; a missing key gives an empty string.
            videoUrl = contentJson.optString("cparams").replaceAll("\\/", "/");
        }



        public String getName(){
            return name;
        }

        public String getTitle(){
            return title;
        }

        public String getDescription(){
            return description;
        }

        public String getBanner(){
            return banner;
        }

        public String getMore_name(){
            return more_name;
        }

        public String getIcon_name(){
            return icon_name;
        }

        public String getIcon_desc(){
            return icon_desc;
        }

        public String getButton_name(){
            return button_name;
        }

        public String getVideoUrl(){
            return videoUrl;
        }

        public void setModuleId(int moduleId){
            this.moduleId = moduleId;
        }


        @Override
        public String toString() {

            // Each text is quoted and escaped. It uses the key cparams for videoUrl, so the output
            // can be fed back to the constructor.
            return "{\n" +
                    "    \"moduleId\":"+moduleId + ",\n" +
                    "    \"icon_name\":"+JSONObject.quote(icon_name)+",\n" +
                    "    \"icon_desc\":"+JSONObject.quote(icon_desc)+",\n" +
                    "    \"banner\":"+JSONObject.quote(banner)+",\n" +
                    "    \"title\":"+JSONObject.quote(title)+",\n" +
                    "    \"name\":"+ JSONObject.quote(name) +",\n" +
                    "    \"description\":"+ JSONObject.quote(description) +",\n" +
                    "    \"more_name\":"+ JSONObject.quote(more_name) +",\n" +
                    "    \"button_name\":"+ JSONObject.quote(button_name) +",\n" +
                    "    \"cparams\":"+ JSONObject.quote(videoUrl) +"\n" +
                    "}";
        }

        public JSONObject toJSONObject(){
            JSONObject jsonObject = new JSONObject();
            try {
                // On a parse failure the empty object created above is returned instead, so the
                // result is never null.
                jsonObject = new JSONObject(toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }







    public static SplashResourses getInstance(Context context) {
        SplashResourses result;
        // Once set, the instance is returned without touching the file again.
        if (mInstance != null) {
            result = mInstance;
        } else {
            SplashResourses cache = readFromFile(context);
            if (cache == null) {
                Logger.e("can't find the SplashResourses Cache file, try to use AdSdkDataRequest.startRequest() first.");
                // Stays null, so the next call tries the file again.
                result = null;
            } else {
                mInstance = cache;
                result = mInstance;
            }
        }
        return result;
    }

    public static void refreshInstance(Context context) {
        SplashResourses cache = readFromFile(context);
        if (cache == null) {
            Logger.e("can't find the SplashResourses Cache file, try to use AdSdkDataRequest.startRequest() first.");
        }

        // Assigned even when null, so a missing or unreadable file clears the current data and
        // getInstance retries the file later.
        mInstance = cache;
    }


    public  HashMap<String, SplashBean> getSplashBeans(){
        // Returns the live map, not a copy.
        return splashBeans;
    }



    //接口回调数据，存入本地文件、记录上次请求时间并更新单例，下载视频文件
    public static void updateSplashResourses(Context context, JSONObject repJson, boolean isLocalCfg) {

        // A reply that serialises to exactly {} is ignored and leaves the current instance and
        // cache as they were.
        if (!repJson.toString().equals("{}")) {
            mInstance = new SplashResourses(context, repJson); // 自动下载视频

            // Local config is neither cached nor timestamped, so reading the cache file only ever
            // yields the last server reply.
            if (!isLocalCfg){ // 读取 来自服务器 的json数据, 本地配置json不需要保存
                saveToFile(context, repJson); // 广告数据存入本地文件
                LocalConfig localConfig = SubscribeManager.getInstance(context).getLocalConfig();
                // Same preferences file LocalConfig uses, so these keys sit beside its settings.
                SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(context, "subscribeSdkCfg", Context.MODE_PRIVATE);
                sp.edit().putLong(LAST_REQUEST_TIME, System.currentTimeMillis()).commit(); // 保存上次请求时间
                // Saved as channel and userFrom joined by &; for channel "abc" with no userFrom
                // the text is "abc&null".
                sp.edit().putString(DATA_PRAMS, localConfig.getUtmSource().getBuyChannel()+"&"+localConfig.getUtmSource().getUserFrom()).commit(); // 保存上次请求请求参数
            }
        }
    }


    private static void saveToFile(Context context, JSONObject repJson) {
        Logger.i("SplashResourses.saveToFile() -> " + repJson.toString());
        // The cache holds the raw reply text, which readFromFile parses back through the same
        // constructor.
        FileUtil.saveByteToSDFile(repJson.toString().getBytes(), getCacheFile(context));
    }

    static String getCacheFile(Context context) {
        // The path is fixed by the first context used, e.g.
        // <filesDir>/Subscribe/SplashResourses.data.
        if (sCacheFilePath == null) {
            sCacheFilePath = context.getFilesDir() + File.separator + CACHE_FILE;
        }
        return sCacheFilePath;
    }

    private static SplashResourses readFromFile(Context context) {
        String cacheFileJson = FileUtil.readFileToString(getCacheFile(context));
        Logger.i("SplashResourses.readFromFile() -> " + cacheFileJson);
        SplashResourses splashResourses =null;
        // Null, empty or unparsable text yields null; a reply that parses but has no usable
        // modules still yields an instance with an empty map.
        if (cacheFileJson != null && !cacheFileJson.isEmpty()) {
            try {
                JSONObject cacheFileJsonObj = new JSONObject(cacheFileJson);
                 // Reading the cache also queues the video downloads again, since the constructor
                 // always does.
                 splashResourses = new SplashResourses(context,cacheFileJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return splashResourses;
    }
}
