// Stand-in for the ad SDK's AdHelper: "loads" an interstitial for a module at once; nothing is drawn.
package com.commerce;

import android.content.Context;

public class AdHelper {

    private final int mModuleId;
    private ILoadAdvertListener mListener;
    private AdWrapper mWrapper;

    public AdHelper(Context context, int moduleId) {
        mModuleId = moduleId;
    }

    public void loadAdData(ILoadAdvertListener listener) {
        mListener = listener;
        mWrapper = new AdWrapper(true);
        listener.onAdInfoFinish(mWrapper, "ad_module_" + mModuleId);
    }

    public boolean isFbOrAdmobInterstitialAd() {
        return mWrapper != null;
    }

    public void showInterstitialAd() {
        if (mWrapper == null) {
            return;
        }
        AdWrapper wrapper = mWrapper;
        mWrapper = null;
        mListener.onAdShowed(wrapper);
        mListener.onAdClosed(wrapper);
    }
}
