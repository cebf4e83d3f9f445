/*
 * Persists channel, upgrade flag, install time and advertising id in the multiprocess preferences
 * file named subscribeSdkCfg, which SplashResourses also writes to. Every setter writes with
 * commit, so the value is on disk when the call returns. The advertising id alone is also kept in
 * a field, loaded once in the constructor and afterwards updated only through this instance's
 * setter.
 */
package com.cs.bd.subscribe.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.io.MultiprocessSharedPreferences;
import com.cs.bd.subscribe.client.UtmSrcInfo;
import com.cs.bd.subscribe.util.Logger;

/**
 * Function :
 *      在本地做持久化的配置信息
 *  1. utmSource: 渠道信息, buyChannel、userFrom
 *  2. 是否升级安装、安装时间
 *  3. Google AdvertisingId
 *
 */

public class LocalConfig {

    private final Context mContext;
    private final SharedPreferences mSP;
    private String mGoogleAdvertisingId;

    public LocalConfig(@NonNull Context context) {
        // Keeps the application context when there is one, otherwise the context that was passed
        // in.
        mContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
        mSP = MultiprocessSharedPreferences.getSharedPreferences(mContext, "subscribeSdkCfg", Context.MODE_PRIVATE);
        mGoogleAdvertisingId = mSP.getString("gaid", null);
    }

    /***************************Subscribe渠道信息****************************************/

    /**
     * 设置Subscribe的渠道信息, 有变化时保存并发送广播
     */
    public void setUtmSource(@NonNull UtmSrcInfo utmSrcInfo) {
        if (utmSrcInfo == null) {
            return;
        }
        String buyChannel = utmSrcInfo.getBuyChannel();
        Integer userFrom = utmSrcInfo.getUserFrom();
        // Input with neither a non-empty channel nor a userFrom is ignored, so stored values are
        // never cleared this way.
        if (TextUtils.isEmpty(buyChannel) && userFrom == null) {
            return;
        }

        UtmSrcInfo oldInfo = getUtmSource();
        String oldBC = oldInfo.getBuyChannel();
        Integer oldUF = oldInfo.getUserFrom();
        // A null userFrom never counts as a change. Example: with ("a", 3) stored, ("a", null)
        // writes nothing, while ("b", null) writes channel "b" and leaves userFrom 3 in place.
        boolean isChanged = !TextUtils.equals(buyChannel, oldBC)
                || (userFrom != null && !userFrom.equals(oldUF));
        if (isChanged) {
            SharedPreferences.Editor editor = mSP.edit();
            editor.putString("buyChannel", buyChannel);
            if (userFrom != null) {
                editor.putInt("userFrom", userFrom);
            }
            editor.commit();
            Logger.i("setUtmSource-changed, notify by broadcast");
            // 发送utm source改变的广播消息
            Intent intent = new Intent("com.cs.bd.subscribe.utmSrcChanged");
            intent.setPackage(mContext.getPackageName()); // 只发送给本应用内的广播接收者
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 获取缓存的Subscribe渠道包信息
     */
    public UtmSrcInfo getUtmSource() {

        String buyChannel = mSP.getString("buyChannel", null);
        int uf = mSP.getInt("userFrom", Integer.MIN_VALUE);
        // Integer.MIN_VALUE marks a missing entry, so a stored MIN_VALUE would also read back as
        // null.
        Integer userFrom = (Integer.MIN_VALUE != uf ? Integer.valueOf(uf) : null);
        return new UtmSrcInfo(buyChannel, userFrom);
    }

    /***************************Subscribe是否升级****************************************/

    /**
     * 是否为升级安装
     */
    public void setIsUpgrade(boolean isUpgrade) {
        mSP.edit().putBoolean("isUpgrade", isUpgrade).commit();
    }

    /**
     * 是否为升级安装
     */
    public boolean getIsUpgrade() {
        return mSP.getBoolean("isUpgrade", false);
    }

    /** ******************Subscribe初始化时安装时间处理********************************/

    /**
     * 设置安装时间
     */
    public void setInstallTimeStamp(long timeStamp) {
        mSP.edit().putLong("installTimeStamp", timeStamp).commit();
    }

    /**
     * 获取安装时间(毫秒数)
     */
    public long getInstallTimeStamp() {
        // When no time was stored, the fallback comes from AppUtils.getAppInstallTime, with -1 as
        // its own default.
        return mSP.getLong("installTimeStamp", AppUtils.getAppInstallTime(mContext, mContext.getPackageName(), -1L));
    }

    /***************************Google AdvertisingId****************************************/

    public String getGoogleAdvertisingId() {
        return mGoogleAdvertisingId;
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId) {
        // Null or an unchanged id returns early, so no disk write happens.
        if (googleAdvertisingId == null || googleAdvertisingId.equals(mGoogleAdvertisingId)) {
            return;
        }
        mGoogleAdvertisingId = googleAdvertisingId;
        mSP.edit().putString("gaid", googleAdvertisingId).commit();
    }

}
