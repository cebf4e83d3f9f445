/*
 * Callback told the ad unit id when an ad shows or fails.
 */
package com.cs.bd.subscribe.ad;

/**
 * 广告展示的结果
 */
public interface IAdvertResultListener {
    void onAdShow(String adUnitId);

    void onAdFail(String adUnitId);
}
