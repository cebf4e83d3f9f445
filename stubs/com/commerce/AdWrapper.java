// Stand-in for the ad SDK's AdWrapper: a loaded ad; this stand-in only has an Admob-style interstitial.
package com.commerce;

public class AdWrapper {

    private final boolean mInterstitial;

    public AdWrapper(boolean interstitial) {
        mInterstitial = interstitial;
    }

    public boolean isFBInterstitialAd() {
        return false;
    }

    public boolean isAdmobInterstitialAd() {
        return mInterstitial;
    }
}
