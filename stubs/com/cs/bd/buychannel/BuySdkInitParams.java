// Stand-in for the buy-channel SDK's BuySdkInitParams: the channel, old-user data and protocol-19
// handler given to BuyChannelApi.init.
package com.cs.bd.buychannel;

public class BuySdkInitParams {

    /** Uploads the install statistic (protocol 19). */
    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    final String mChannel;
    final IProtocal19Handler mProtocal19Handler;
    final boolean mIsOldUserWithoutSdk;
    final String mOldBuyChannel;

    private BuySdkInitParams(Builder builder) {
        mChannel = builder.mChannel;
        mProtocal19Handler = builder.mProtocal19Handler;
        mIsOldUserWithoutSdk = builder.mIsOldUserWithoutSdk;
        mOldBuyChannel = builder.mOldBuyChannel;
    }

    public static class Builder {

        private final String mChannel;
        private final IProtocal19Handler mProtocal19Handler;
        private boolean mIsOldUserWithoutSdk;
        private String mOldBuyChannel;

        public Builder(String channel, int funId, String cid, IProtocal19Handler handler, boolean flag,
                       String productKey, String accessKey) {
            mChannel = channel;
            mProtocal19Handler = handler;
        }

        public Builder isOldUserWithoutSdk(boolean isOldUserWithoutSdk) {
            mIsOldUserWithoutSdk = isOldUserWithoutSdk;
            return this;
        }

        public Builder oldBuyChannel(String oldBuyChannel) {
            mOldBuyChannel = oldBuyChannel;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}
