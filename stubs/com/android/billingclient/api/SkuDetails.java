// Stand-in for Google Play billing's SkuDetails: a store product read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the library, it has no price, title or description getters.
 */
public class SkuDetails {

    private final String mOriginalJson;
    private final String mSku;
    private final String mType;

    public SkuDetails(String json) throws JSONException {
        mOriginalJson = json;
        JSONObject object = new JSONObject(json);
        mSku = object.optString("productId");
        mType = object.optString("type");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
