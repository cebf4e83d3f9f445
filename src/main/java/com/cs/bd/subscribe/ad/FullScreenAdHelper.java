/*
 * Loads one full-screen ad for a single ad module through AdHelper and keeps it in mAdWrapper. On
 * a successful load it stores the load time in the multiprocess "subscribeSdkCfg" preferences,
 * keyed by the module id. getAdWrapper drops the ad once that stored time is more than an hour
 * old, and the click and close callbacks clear it through cleanUp. showAdmobIfHave shows only
 * Facebook or AdMob interstitials and reports the result to an optional listener. mAdWrapper is
 * set only in loadAd's callback, so nothing can be shown until a load has finished.
 */
package com.cs.bd.subscribe.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.commerce.AdHelper;
import com.commerce.AdManager;
import com.commerce.AdStateMsg;
import com.commerce.AdWrapper;
import com.commerce.ILoadAdvertListener;
import com.cs.bd.commerce.util.io.MultiprocessSharedPreferences;
import com.cs.bd.subscribe.abtest.AbController;
import com.cs.bd.subscribe.util.Logger;

public class FullScreenAdHelper implements ICommonAdLoad {

    /**
     * 60*60 is computed as an int, then multiplied by the long 1000l, giving 3,600,000 ms.
     */
    public static final Long ONE_HOUR = 60 * 60 * 1000l;

    private int mCurrentAdModuleId;
    private String mCurrentRealAdId;
    private AdWrapper mAdWrapper;

    private AdHelper mAdHelper;
    private long mLoadingTime;
    private SharedPreferences mSp;
    private Context mContext;

    public int getmCurrentAdModuleId() {
        return mCurrentAdModuleId;
    }

    public String getmCurrentRealAdId() {
        return mCurrentRealAdId;
    }

    /**
     * @param adModuleId -- 广告ID
     */
    public FullScreenAdHelper(Context context, int adModuleId) {
        mContext = context;
        mCurrentAdModuleId = adModuleId;
        mAdHelper = new AdHelper(mContext, mCurrentAdModuleId);
        mSp = MultiprocessSharedPreferences.getSharedPreferences(mContext, "subscribeSdkCfg", Context.MODE_PRIVATE);
    }

    public AdWrapper getAdWrapper() {
        // Applies the one-hour expiry first, so this can return null even after a successful load.
        getTimeSlop();
        return mAdWrapper;
    }

    @Override
    public boolean allowLoad() {
        return true;
    }


    @Override
    public void loadAd() {
        AdStateMsg.showFullScreenLog(mCurrentAdModuleId, "开始加载！！");
        // Clearing first means the previous ad is not returned while the new load is in progress.
        cleanUp();
        mLoadingTime = System.currentTimeMillis();
        mAdHelper.loadAdData(new ILoadAdvertListener() {
            @Override
            public void onAdInfoFinish(AdWrapper adWrapper, String finalAdId) {
                AdStateMsg.showFullScreenLog(mCurrentAdModuleId, "成功加载广告");
                // A null wrapper is handled like a failure: the previous ad was already cleared,
                // and no timestamp is written.
                if (adWrapper == null) {
                    mLoadingTime = -1;
                } else {
                    mAdWrapper = adWrapper;
                    mCurrentRealAdId = finalAdId;
                    // commit writes synchronously; the key is the module id as a string, so
                    // helpers for the same module share one timestamp across processes.
                    mSp.edit().putLong(mCurrentAdModuleId + "", System.currentTimeMillis()).commit();
                }
            }

            @Override
            public void onAdFail(int type) {
                mLoadingTime = -1;
                AdStateMsg.showAdFailMsg(type);

            }

            @Override
            public void onAdShowed(Object ad) {
            }

            @Override
            public void onAdClicked(Object ad) {
                // Clicks are counted only while an ad is held; the ad is then cleared, so
                // showAdmobIfHave does nothing until the next load.
                if (mAdWrapper != null) {
                    AdStateMsg.showFullScreenLog(mCurrentAdModuleId, "onAdClicked--并清除广告");
                    AdManager.clickAdStatistic(mContext, mCurrentAdModuleId, mAdWrapper);
                    cleanUp();
                }
            }

            @Override
            public void onAdClosed(Object ad) {
                AdStateMsg.showFullScreenLog(mCurrentAdModuleId, "onAdClosed--并清除广告");
                cleanUp();

            }
        });
    }

    @Override
    public void showAd() {
        //方法没用 不实现
    }


    @Override
    public boolean allowShow() {
        // Checks only that a wrapper is held, without the one-hour expiry that getAdWrapper
        // applies.
        if (mAdWrapper != null) {
            AdStateMsg.showFullScreenLog(mCurrentAdModuleId, "成功加载广告");
            return true;
        } else {
            AdStateMsg.showFullScreenLog(mCurrentAdModuleId, "加载广告失败");
            return false;
        }
    }

    @Override
    public void cleanUp() {
        mAdWrapper = null;
        mLoadingTime = -1;
    }

    @Override
    public void reload() {
        //方法没用 不实现
    }


    /**
     * 展示全屏广告 fb 或者 admob
     */
    public void showAdmobIfHave(int cfgId, final IAdvertResultListener listener) {
        Logger.e("showAdmobIfHave:" + cfgId + ";mAdWrapper:" + mAdWrapper);
        // With no ad held, nothing is shown and the listener is not called; the ad type is decided
        // by mAdHelper, not by the wrapper flags logged below.
        if (mAdWrapper != null) {
            Logger.e("是否是facebook全屏广告:" + mAdWrapper.isFBInterstitialAd() + "是否是Admob全屏广告:" + mAdWrapper.isAdmobInterstitialAd());
            if (mAdHelper.isFbOrAdmobInterstitialAd()) {
                mAdHelper.showInterstitialAd();
                showAdStatisticTime(cfgId);
                if (listener != null) {
                    listener.onAdShow(mCurrentRealAdId);
                }
            } else {
                Logger.i("其它类型广告 目前不支持 无法展示！！！！！");
                if (listener != null) {
                    listener.onAdFail(mCurrentRealAdId);
                }
            }
        }
    }

    /**
     * 上报广告展示统计并记录展示时间与次数
     */
    public void showAdStatisticTime(int cfgId) {
        // Reports the show for this module, then records the time and count under cfgId through
        // AbController.
        AdManager.showAdStatistic(mContext, mCurrentAdModuleId, mAdWrapper);
        AbController.saveAdTimeAndCount(mContext, cfgId);
    }


    /**
     * 广告加载成功超过一小时则失效
     */

    public void getTimeSlop() {
        // A missing entry reads as 0, so an ad with no recorded load time always expires. Example:
        // loaded at T and checked at T plus 61 minutes gives 3,660,000 > 3,600,000, so the wrapper
        // is dropped.
        long loadSuccessTime = mSp.getLong(mCurrentAdModuleId + "", 0l);
        if (System.currentTimeMillis() - loadSuccessTime > ONE_HOUR) {
            mAdWrapper = null;
        }
    }


}
