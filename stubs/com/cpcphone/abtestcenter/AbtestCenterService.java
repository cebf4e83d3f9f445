// Stand-in for the ab-test client's AbtestCenterService: asks the ab-test server for the
// configuration with one GET, off the main thread (okhttp). The server is the system property
// "abtestcenter.url" (loopback by default).
package com.cpcphone.abtestcenter;

import android.content.Context;
import android.util.Log;

import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AbtestCenterService {

    private static final String TAG = "AbtestCenterService";
    private static final String URL_PROPERTY = "abtestcenter.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8090/";

    private static boolean sLogEnabled;

    /** Told the response body on status 200, else the failure. */
    public interface ResultCallback {
        void onResponse(String response);

        void onException(THttpRequest request, int httpStatusCode);

        void onException(THttpRequest request, String msg, int code);
    }

    private final Map<String, String> mParams;

    private AbtestCenterService(Builder builder) {
        mParams = builder.mParams;
    }

    public static void enableLog(boolean enable) {
        sLogEnabled = enable;
    }

    public void send(final ResultCallback callback) throws ParamException {
        if (!mParams.containsKey("sid")) {
            throw new ParamException("sid is missing");
        }
        if (!mParams.containsKey("cid")) {
            throw new ParamException("cid is missing");
        }
        HttpUrl.Builder url = HttpUrl.get(System.getProperty(URL_PROPERTY, DEFAULT_URL)).newBuilder()
                .addPathSegments("abtestcenter/cfg");
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        final THttpRequest request = new THttpRequest(url.toString());
        log("GET " + request.getUrl());
        new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("request failed: " + e);
                callback.onException(request, e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    log("status " + response.code());
                    if (response.code() == 200) {
                        callback.onResponse(response.body().string());
                    } else {
                        callback.onException(request, response.code());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void log(String msg) {
        if (sLogEnabled) {
            Log.i(TAG, msg);
        }
    }

    /** The request's query parameters; sid and cid are missing until given. */
    public static class Builder {

        /** Where the request comes from. */
        public enum Entrance {
            MAIN_PACKAGE("1");

            private final String mValue;

            Entrance(String value) {
                mValue = value;
            }
        }

        private final Map<String, String> mParams = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            mParams.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        public Builder sid(int[] sid) {
            if (sid == null || sid.length == 0) {
                return this;
            }
            StringBuilder joined = new StringBuilder().append(sid[0]);
            for (int i = 1; i < sid.length; i++) {
                joined.append(',').append(sid[i]);
            }
            return put("sid", joined);
        }

        public Builder cid(int cid) {
            return cid == 0 ? this : put("cid", cid);
        }

        public Builder cid2(int cid2) {
            return put("cid2", cid2);
        }

        public Builder cversion(int cversion) {
            return put("cversion", cversion);
        }

        public Builder local(String local) {
            return put("local", local);
        }

        public Builder entrance(Entrance entrance) {
            return put("entrance", entrance.mValue);
        }

        public Builder cdays(int cdays) {
            return put("cdays", cdays);
        }

        public Builder isupgrade(int isupgrade) {
            return put("isupgrade", isupgrade);
        }

        public Builder aid(String aid) {
            return put("aid", aid);
        }

        public Builder isSafe(boolean isSafe) {
            return put("isSafe", isSafe);
        }

        public Builder user_from(int userFrom) {
            return put("user_from", userFrom);
        }

        public Builder utm_source(String utmSource) {
            return put("utm_source", utmSource);
        }

        public AbtestCenterService build(Context context) {
            return new AbtestCenterService(this);
        }
    }
}
