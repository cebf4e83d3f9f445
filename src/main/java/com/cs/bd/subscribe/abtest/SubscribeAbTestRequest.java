/*
 * Fetches the subscription A/B test config from a remote endpoint, but skips the network while a
 * cached copy is still valid. startRequest first asks canRequest whether the cache has timed out
 * or the buy channel has changed. If the cache is still valid, it goes straight on to
 * AdSdkDataRequest. Otherwise it builds a Retrofit client from getUrl and getHttpClient, picks the
 * endpoint in getCall, and sends the URL-encoded values from getParams. A status-200 response is
 * DES-decrypted with getDesKey and stored through SAbBean610. Any failure registers a static
 * network listener that re-runs the request on every reconnect until one succeeds.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.encrypt.Base64;
import com.cs.bd.commerce.util.encrypt.DesUtil;
import com.cs.bd.commerce.util.io.MultiprocessSharedPreferences;
import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.data.LocalConfig;
import com.cs.bd.subscribe.data.http.AdSdkDataRequest;
import com.cs.bd.subscribe.receiver.NetWorkStateReceiver;
import com.cs.bd.subscribe.statistic.Statistics;
import com.cs.bd.subscribe.util.Logger;
import com.cs.bd.subscribe.util.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

/**
 * 这是Subscribe的AbTest的请求
 */
public class SubscribeAbTestRequest {
    Context mContext;
    /**
     * Returned by getSid and sent as the "sid" query parameter; an override of getSid replaces it.
     */
    public static final String SID_SUBSCRIBE = "610";

    public SubscribeAbTestRequest(Context context) {
        mContext = context;
    }

    public interface SubscribeAbTestRequestInterface {

        /**
         * Both endpoints take the same query map, marked encoded = true so Retrofit does not
         * encode again the values that getParams already passed through URLEncoder.
         */
        @GET("abtestcenter/cfg")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> getSubscribeAbNew(@QueryMap(encoded = true) Map<String, String> map);

        @GET("abtestcenter/config")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> getSubscribeAbOld(@QueryMap(encoded = true) Map<String, String> map);

    }


    public void startRequest() {
        // A valid cache skips only the config fetch; AdSdkDataRequest still starts here and after
        // a status-200 response, but not after a failure.
        if (!canRequest()) {
            Logger.i("Subscribe AbTest has effective cache, don't request.");
            new AdSdkDataRequest(mContext).startRequest();
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getUrl())
                    .client(getHttpClient())
                    .build();
            final SubscribeAbTestRequestInterface request = retrofit.create(SubscribeAbTestRequestInterface.class);
            final Call<ResponseBody> call = getCall(request);
            Logger.i("start to request Subscribe AbTest.");
            // Set before enqueue and cleared on status 200 or in onFailure, so it stays true while
            // the call is in flight.
            SubscribeManager.isLoadingCfg = true;
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger.i("Subscribe AbTest onResponse.");
                    try {
                        // A null body, a decrypt error or unparsable JSON each throw inside this
                        // try and are passed to onFailure, so every kind of failure ends in the
                        // same retry path.
                        String responseStr = DesUtil.decryptDesSafe(getDesKey(), new String(response.body().bytes()));
                        Logger.i("Response Body:" + responseStr);
                        JSONObject repJson = new JSONObject(responseStr);
                        int code = repJson.optInt("status");
                        // Only status 200 counts as success; any listener registered by an earlier
                        // failure is removed here, so reconnects stop triggering requests.
                        if (code == 200) {
                            SubscribeManager.isLoadingCfg = false;
                            SAbBean610.updateSAbBean610(mContext, repJson, false);
                            if (connectedListener != null) {
                                NetWorkStateReceiver.getInstance(mContext).
                                        removeListener(connectedListener);
                                connectedListener = null;
                            }
                            new AdSdkDataRequest(mContext).startRequest();
                        } else {
                            onFailure(call, new IllegalStateException("status " + code));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i("Subscribe AbTest onFailure.");
                    // Because connectedListener is static, at most one retry listener is
                    // registered across all instances, however many calls fail. It stays
                    // registered until a later success removes it.
                    if (connectedListener == null) {
                        // 网络恢复后重新请求
                        connectedListener = new NetWorkStateReceiver.NetWorkConnectedListener() {
                            @Override
                            public void onConnected(boolean wifiEnable) {
                                // A fresh instance goes through canRequest again before deciding
                                // whether to hit the network.
                                new SubscribeAbTestRequest(mContext).startRequest();
                            }
                        };
                        NetWorkStateReceiver.getInstance(mContext).addListener(connectedListener);
                    }
                    Statistics.upGetCfg(mContext,"3","0");
                    SubscribeManager.isLoadingCfg = false;
                }
            });
        }
    }

    /**
     * Branches on the same isNewUrl flag as getUrl and getDesKey, so the endpoint, base URL and
     * decryption key always come from one branch.
     */
    protected Call<ResponseBody> getCall(SubscribeAbTestRequestInterface request) {
        Product product = SubscribeManager.getInstance(mContext).getProduct();
        if (product.isNewUrl()) {
            return request.getSubscribeAbNew(getParams());
        }
        return request.getSubscribeAbOld(getParams());
    }

    /**
     * If decoding throws, the empty string is kept and passed on to Retrofit.Builder.baseUrl.
     */
    protected String getUrl() {
        Product product = SubscribeManager.getInstance(mContext).getProduct();
        String baseUrl = "";
        if (product.isNewUrl()) {
            baseUrl = "https://abtest.example/";
        } else {
            try {
                baseUrl = Base64.decodeToString("aHR0cDovL2FidGVzdC5nb2ZvcmFuZHJvaWQuY29tLw==", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.i("Subscribe AbTest request baseUrl：" + baseUrl);
        return baseUrl;
    }

    protected Map<String, String> getParams() {
        Product product = SubscribeManager.getInstance(mContext).getProduct();
        LocalConfig localConfig = SubscribeManager.getInstance(mContext).getLocalConfig();
        HashMap<String, String> params = new HashMap<>();
        params.put("gzip", "0"); // gzip标识
        params.put("cid", product.getCid()); // 产品ID
        String entrance;
        // The test server always gets entrance 999 instead of the product's entrance id.
        if (SubscribeManager.getInstance(mContext).isTestServer()) { // 测试服
            entrance = "999";
        } else {
            entrance = product.getEntranceId(); // 上线服
        }
        params.put("entrance", entrance);
        params.put("cversion", "" + AppUtils.getAppVersionCode(mContext)); // app的version code
        params.put("local", SystemUtils.getLocal(mContext)); // 语言
        // utm_source is put even when the buy channel is null; the encoding loop below then leaves
        // that key out, because URLEncoder throws on a null value.
        params.put("utm_source", localConfig.getUtmSource().getBuyChannel());
        if (localConfig.getUtmSource().getBuyChannel() != null) {
            params.put("buychannel", localConfig.getUtmSource().getBuyChannel());
        }
        if (localConfig.getUtmSource().getUserFrom() != null) {
            params.put("user_from", "" + localConfig.getUtmSource().getUserFrom());
        }
        params.put("cdays", String.valueOf(AbController.calculateCDays(mContext)));
        // Sent as 1 when LocalConfig reports an upgrade and 2 otherwise.
        params.put("isupgrade", localConfig.getIsUpgrade() ? "1" : "2");
        params.put("aid", SystemUtils.getAndroidId(mContext));
        params.put("pkgname", mContext.getPackageName());
        params.put("sid", getSid());
        Logger.i("Subscribe AbTest request params：" + params.toString());
        HashMap<String, String> enCodeParams = new HashMap<>();
        // Each value is URL-encoded here because the query map is declared encoded = true; a key
        // whose encoding throws is dropped rather than failing the whole request.
        for (String key : params.keySet()) {
            try {
                String param = URLEncoder.encode(params.get(key), "UTF-8");
                enCodeParams.put(key, param);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return enCodeParams;
    }


    /**
     * Used in onResponse to decrypt the body; if decoding throws, the key stays empty.
     */
    protected String getDesKey() {
        Product product = SubscribeManager.getInstance(mContext).getProduct();
        String desKey = "";
        if (product.isNewUrl()) {
            desKey = "YOUR_DES_KEY";
        } else {
            try {
                desKey = Base64.decodeToString("Z22uk86sRmZme1PfPCNlMwY1", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return desKey;
    }
    /**
     * 是否能请求 Ab cfg
     */
    boolean canRequest() {
        return canRequest(mContext, getLastRequestTimeKey(), SAbBean610.SP_KEY_DATA_PRAMS);
    }

    /**
     * 缓存已超时, 或缓存之后渠道信息已变化
     *
     * @param lastRequestTimeKey 保存上次请求时间的key
     * @param dataPramsKey       保存上次请求渠道信息的key
     */
    public static boolean canRequest(Context mContext, String lastRequestTimeKey, String dataPramsKey) {
        LocalConfig localConfig = SubscribeManager.getInstance(mContext).getLocalConfig();
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(mContext,
                "subscribeSdkCfg", Context.MODE_PRIVATE);
        long lastTime = sp.getLong(lastRequestTimeKey, 0);
        // 影响的数据项
        String dataPrams = sp.getString(dataPramsKey, "");
        return System.currentTimeMillis() - lastTime > 28200000L || !dataPrams.equals(localConfig.getUtmSource().getBuyChannel() + "&" + localConfig.getUtmSource().getUserFrom());
    }

    /**
     * Overridable, together with getLastRequestTimeKey, to change which sid is sent and which
     * stored time canRequest reads.
     */
    protected String getSid() {
        return SID_SUBSCRIBE;
    }

    protected String getLastRequestTimeKey() {
        return SAbBean610.SP_KEY_LAST_REQUEST_TIME;
    }

    /**
     * Shared by every instance and used from both the Retrofit callbacks and the network receiver;
     * onFailure sets it only when it is null, and success clears it.
     */
    private static NetWorkStateReceiver.NetWorkConnectedListener connectedListener = null;

    /**
     * 构建带重试与超时设置的OkHttpClient
     * @return
     */
    public static OkHttpClient getHttpClient() {
        // A new client is built for each network request, with 60-second connect, read and write
        // timeouts and OkHttp's retry on connection failure.
        return new OkHttpClient.Builder().retryOnConnectionFailure(true)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }


}
