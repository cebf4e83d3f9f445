/*
 * Immutable holder of the install source. userFrom is a boxed Integer and may be null, and
 * toString then prints "buyChannel=abc userFrom=null".
 */
package com.cs.bd.subscribe.client;

/**
 * 渠道来源信息: buyChannel与userFrom
 */
public class UtmSrcInfo {
    private final String mBuyChannel;
    private final Integer mUserFrom;

    public UtmSrcInfo(String buyChannel, Integer userFrom) {
        mBuyChannel = buyChannel;
        mUserFrom = userFrom;
    }

    public String getBuyChannel() {
        return mBuyChannel;
    }

    public Integer getUserFrom() {
        return mUserFrom;
    }

    @Override
    public String toString() {
        return "buyChannel=" + mBuyChannel + " userFrom=" + mUserFrom;
    }
}
