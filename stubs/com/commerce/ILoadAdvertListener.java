// Stand-in for the ad SDK's ILoadAdvertListener: told about loading, showing, clicks and closing of an ad.
package com.commerce;

public interface ILoadAdvertListener {

    void onAdInfoFinish(AdWrapper adWrapper, String adId);

    void onAdFail(int type);

    void onAdShowed(Object ad);

    void onAdClicked(Object ad);

    void onAdClosed(Object ad);
}
