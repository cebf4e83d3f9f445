/*
 * Reads the product's commerce settings from the app's config resources once, in the constructor,
 * and exposes them through getters. An existing instance does not see later resource changes.
 */
package com.cs.bd.subscribe.client;

import android.content.Context;
import android.content.res.Resources;

import com.gg0.android.cfg.R;

/**
 * 产品配置, 读自应用的配置资源(com.gg0.android.cfg.R)
 */
public class Product {
    private final String mCid;
    private final String mEntranceId;
    private final int mStatisticId105;
    private final String mChannel;
    private final String mAdRequestProductKey;
    private final String mAdRequestAccessKey;

    public Product(Context context) {
        Resources res = context.getResources();
        // Each value is read once here and cached in a final field.
        mCid = res.getString(R.string.cfg_commerce_cid);
        mEntranceId = res.getString(R.string.cfg_commerce_entrance_id);
        // Read as an integer resource, unlike the string fields; Statistic59Params turns it into
        // its string function id.
        mStatisticId105 = res.getInteger(R.integer.cfg_commerce_statistic_id_105);
        mChannel = res.getString(R.string.cfg_commerce_channel);
        mAdRequestProductKey = res.getString(R.string.cfg_commerce_ad_request_product_key);
        mAdRequestAccessKey = res.getString(R.string.cfg_commerce_ad_request_access_key);
    }

    public String getCid() {
        return mCid;
    }

    public String getEntranceId() {
        return mEntranceId;
    }

    public int getStatisticId105() {
        return mStatisticId105;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getAdRequestProductKey() {
        return mAdRequestProductKey;
    }

    public String getAdRequestAccessKey() {
        return mAdRequestAccessKey;
    }

    /**
     * 使用新的ab-test center地址; 旧地址与密钥以Base64隐藏, 这里不解码
     */
    public boolean isNewUrl() {
        // Returns a constant true regardless of any configuration.
        return true;
    }
}
