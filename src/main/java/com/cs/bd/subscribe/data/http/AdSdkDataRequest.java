/*
 * Fetches splash resources over HTTP with Retrofit and stores the JSON reply through
 * SplashResourses. startRequest first asks SubscribeAbTestRequest.canRequest whether cached data
 * is still in force, and stops if it is. Otherwise it builds Retrofit on the shared HTTP client,
 * sends getParams as the query, and saves the body only on HTTP 200. getUrl and getParams are
 * protected, so a subclass can change the host or the parameters.
 */
package com.cs.bd.subscribe.data.http;

import android.content.Context;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.abtest.SubscribeAbTestRequest;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.data.SplashResourses;
import com.cs.bd.subscribe.util.Logger;
import com.cs.bd.subscribe.util.SystemUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 开屏素材(视频)的请求, 在订阅ab配置之后进行
 */
public class AdSdkDataRequest {
    Context mContext;

    public AdSdkDataRequest(Context context) {
        mContext = context;
    }

    public interface AdSdkDataRequestInterface {
        @GET("adsdk/splash")
        Call<ResponseBody> getSplashResources(@QueryMap Map<String, String> map);
    }

    public void startRequest() {
        // canRequest receives the cache's last-request-time key and data key; false means the
        // cache is still valid and no request is made.
        if (!SubscribeAbTestRequest.canRequest(mContext, SplashResourses.LAST_REQUEST_TIME, SplashResourses.DATA_PRAMS)) {
            Logger.i("SplashResourses has effective cache, don't request.");
            return;
        }
        // A new Retrofit instance is built per call, but it reuses the shared OkHttp client from
        // SubscribeAbTestRequest.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getUrl())
                .client(SubscribeAbTestRequest.getHttpClient())
                .build();
        Logger.i("start to request SplashResourses.");
        // enqueue is asynchronous, so startRequest returns before any data is stored and the
        // callbacks run later.
        retrofit.create(AdSdkDataRequestInterface.class).getSplashResources(getParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any status other than 200 leaves the old cache untouched. Body reading, JSON
                    // parsing and storage errors are caught and printed, so none reaches the
                    // caller.
                    if (response.code() == 200) {
                        SplashResourses.updateSplashResourses(mContext, new JSONObject(response.body().string()), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i("SplashResourses request onFailure: " + t);
            }
        });
    }

    protected String getUrl() {
        return "https://addata.example/";
    }

    protected Map<String, String> getParams() {
        Product product = SubscribeManager.getInstance(mContext).getProduct();
        Map<String, String> params = new HashMap<>();
        params.put("product_key", product.getAdRequestProductKey());
        params.put("access_key", product.getAdRequestAccessKey());
        params.put("cid", product.getCid());
        params.put("cversion", String.valueOf(AppUtils.getAppVersionCode(mContext)));
        params.put("local", SystemUtils.getLocal(mContext));
        params.put("aid", SystemUtils.getAndroidId(mContext));
        params.put("buychannel", SubscribeManager.getInstance(mContext).getLocalConfig().getUtmSource().getBuyChannel());
        // 没有值的参数不发送
        params.values().removeAll(Collections.singleton(null));
        return params;
    }
}
