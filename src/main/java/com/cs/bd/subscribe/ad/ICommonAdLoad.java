/*
 * Contract for an ad that is loaded, checked, shown, cleaned up and reloaded.
 */
package com.cs.bd.subscribe.ad;

/**
 * 广告的加载与展示
 */
public interface ICommonAdLoad {
    boolean allowLoad();

    void loadAd();

    void showAd();

    boolean allowShow();

    void cleanUp();

    void reload();
}
