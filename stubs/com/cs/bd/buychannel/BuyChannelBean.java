// Stand-in for the buy-channel SDK's BuyChannelBean: the buy channel and second user type of this install.
package com.cs.bd.buychannel;

public class BuyChannelBean {

    private final String mBuyChannel;
    private final int mSecondUserType;

    public BuyChannelBean(String buyChannel, int secondUserType) {
        mBuyChannel = buyChannel;
        mSecondUserType = secondUserType;
    }

    public String getBuyChannel() {
        return mBuyChannel;
    }

    public int getSecondUserType() {
        return mSecondUserType;
    }
}
