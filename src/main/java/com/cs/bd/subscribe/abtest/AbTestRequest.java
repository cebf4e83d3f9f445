/*
 * Requests the ad-or-subscribe AbTest asynchronously and stores a successful reply through
 * SAbBean634. The request is skipped when canRequest returns false. getSid and
 * getLastRequestTimeKey supply the 634 values to the inherited request code.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;

import com.cs.bd.commerce.util.encrypt.DesUtil;
import com.cs.bd.subscribe.util.Logger;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 界面切换时展示广告或订阅的AbTest(sid 634)请求, 与订阅的请求共用地址, 密钥与参数
 */
public class AbTestRequest extends SubscribeAbTestRequest {
    public static final String SID_AD_SUBSCRIBE = "634";

    public AbTestRequest(Context context) {
        super(context);
    }

    @Override
    public void startRequest() {
        if (!canRequest()) {
            Logger.i("AbTest 634 has effective cache, don't request.");
            return;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getUrl())
                .client(getHttpClient())
                .build();
        Logger.i("start to request AbTest 634.");
        getCall(retrofit.create(SubscribeAbTestRequestInterface.class)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Decrypts the body with the inherited DES key before parsing. A null body or
                    // bad JSON ends in the catch and keeps the previous config.
                    String responseStr = DesUtil.decryptDesSafe(getDesKey(), new String(response.body().bytes()));
                    Logger.i("AbTest 634 Response Body:" + responseStr);
                    JSONObject repJson = new JSONObject(responseStr);
                    // Only a reply with status 200 replaces the stored config.
                    if (repJson.optInt("status") == 200) {
                        SAbBean634.updateSAbBean634(mContext, repJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure is only logged, and there is no retry here.
                Logger.i("AbTest 634 onFailure: " + t);
            }
        });
    }

    @Override
    protected String getSid() {
        return SID_AD_SUBSCRIBE;
    }

    @Override
    protected String getLastRequestTimeKey() {
        // SAbBean634.updateSAbBean634 writes this same key after each stored reply.
        return SAbBean634.SP_KEY_LAST_REQUEST_TIME;
    }
}
