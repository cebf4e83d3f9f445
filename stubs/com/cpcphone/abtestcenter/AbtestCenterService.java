// Stand-in for the ab-test client's AbtestCenterService: asks the ab-test server for the
// configuration with one GET on a background thread. The server is the system property
// "abtestcenter.url" (loopback by default).
package com.cpcphone.abtestcenter;

import android.content.Context;
import android.util.Log;

import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbtestCenterService {

    private static final String TAG = "AbtestCenterService";
    private static final String URL_PROPERTY = "abtestcenter.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8090/";
    private static final String PATH = "abtestcenter/cfg?";

    private static boolean sLogEnabled;

    /** Told the response body on status 200, else the failure. */
    public interface ResultCallback {
        void onResponse(String response);

        void onException(THttpRequest request, int httpStatusCode);

        void onException(THttpRequest request, String msg, int code);
    }

    private final Builder mBuilder;

    private AbtestCenterService(Builder builder) {
        mBuilder = builder;
    }

    public static void enableLog(boolean enable) {
        sLogEnabled = enable;
    }

    public void send(final ResultCallback callback) throws ParamException {
        if (mBuilder.mSid == null || mBuilder.mSid.length == 0) {
            throw new ParamException("sid is missing");
        }
        if (mBuilder.mCid == 0) {
            throw new ParamException("cid is missing");
        }
        final String url = buildUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, callback);
            }
        }).start();
    }

    private String buildUrl() {
        StringBuilder sid = new StringBuilder();
        for (int i = 0; i < mBuilder.mSid.length; i++) {
            if (i > 0) {
                sid.append(',');
            }
            sid.append(mBuilder.mSid[i]);
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sid", sid.toString());
        params.put("cid", String.valueOf(mBuilder.mCid));
        params.put("cid2", String.valueOf(mBuilder.mCid2));
        params.put("cversion", String.valueOf(mBuilder.mCversion));
        params.put("local", mBuilder.mLocal);
        params.put("entrance", (mBuilder.mEntrance != null) ? mBuilder.mEntrance.getValue() : null);
        params.put("cdays", String.valueOf(mBuilder.mCdays));
        params.put("isupgrade", String.valueOf(mBuilder.mIsupgrade));
        params.put("aid", mBuilder.mAid);
        params.put("isSafe", String.valueOf(mBuilder.mIsSafe));
        if (mBuilder.mUserFrom != null) {
            params.put("user_from", String.valueOf(mBuilder.mUserFrom));
        }
        if (mBuilder.mUtmSource != null) {
            params.put("utm_source", mBuilder.mUtmSource);
        }

        String base = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        StringBuilder url = new StringBuilder(base).append(PATH);
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                url.append('&');
            }
            first = false;
            url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode((value != null) ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void request(String url, ResultCallback callback) {
        THttpRequest request = new THttpRequest(url);
        if (sLogEnabled) {
            Log.i(TAG, "GET " + url);
        }
        int status;
        String body = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("GET");
                status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    body = readBody(connection.getInputStream());
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            if (sLogEnabled) {
                Log.i(TAG, "request failed: " + e);
            }
            callback.onException(request, e.getMessage(), -1);
            return;
        }
        if (sLogEnabled) {
            Log.i(TAG, "status " + status + ", body " + body);
        }
        if (status == HttpURLConnection.HTTP_OK) {
            callback.onResponse(body);
        } else {
            callback.onException(request, status);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static class Builder {

        /** Where the request comes from. */
        public enum Entrance {
            MAIN_PACKAGE("1");

            private final String mValue;

            Entrance(String value) {
                mValue = value;
            }

            public String getValue() {
                return mValue;
            }
        }

        private int[] mSid;
        private int mCid;
        private int mCid2;
        private int mCversion;
        private String mLocal;
        private Entrance mEntrance;
        private int mCdays;
        private int mIsupgrade;
        private String mAid;
        private boolean mIsSafe;
        private Integer mUserFrom;
        private String mUtmSource;

        public Builder sid(int[] sid) {
            mSid = sid;
            return this;
        }

        public Builder cid(int cid) {
            mCid = cid;
            return this;
        }

        public Builder cid2(int cid2) {
            mCid2 = cid2;
            return this;
        }

        public Builder cversion(int cversion) {
            mCversion = cversion;
            return this;
        }

        public Builder local(String local) {
            mLocal = local;
            return this;
        }

        public Builder entrance(Entrance entrance) {
            mEntrance = entrance;
            return this;
        }

        public Builder cdays(int cdays) {
            mCdays = cdays;
            return this;
        }

        public Builder isupgrade(int isupgrade) {
            mIsupgrade = isupgrade;
            return this;
        }

        public Builder aid(String aid) {
            mAid = aid;
            return this;
        }

        public Builder isSafe(boolean isSafe) {
            mIsSafe = isSafe;
            return this;
        }

        public Builder user_from(int userFrom) {
            mUserFrom = userFrom;
            return this;
        }

        public Builder utm_source(String utmSource) {
            mUtmSource = utmSource;
            return this;
        }

        public AbtestCenterService build(Context context) {
            return new AbtestCenterService(this);
        }
    }
}
