/*
 * Carries the client details given when the SDK is initialised as an immutable value: callers get
 * a Builder from newBuilder, set what they know through its chained setters, and build copies each
 * setting once into final public fields. Nothing is checked, so a field never set keeps the Java
 * default of null, false or 0.
 */
package com.cs.bd.subscribe.client;

/**
 * 客户端的一些通用信息,如渠道、安装时间等信息,在初始化SDK库时会传进来
 */

public class ClientInfo {
    public final UtmSrcInfo utmSrcInfo;
    /** 该app是否为升级安装后的版本(区别于新安装的版本) */
    public final boolean isUpgrade;
    /** app的首次安装时间(毫秒数) */
    public final long installTimeStamp;
    /** 指定支付服务器地址为测试服务器,默认为正式服务器 */
    public final boolean isTestServer;
    /** Google支付的base64公钥,用于验证充值结果 */
    public final String gpBillingBse64PublicKey;

    /**
     * Private, so build is the only way to create an instance; values are copied here, so later
     * setter calls on the same builder do not change instances already built.
     */
    private ClientInfo(Builder builder) {
        this.utmSrcInfo = builder.mUtmSrcInfo;
        this.isUpgrade = builder.mIsUpgrade;
        this.installTimeStamp = builder.mInstallTimeStamp;
        this.isTestServer = builder.mIsTestServer;
        this.gpBillingBse64PublicKey = builder.mGpBillingBse64PublicKey;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "[ClientInf:utmSrcInfo=(" + utmSrcInfo + ") isUpgrade=" + isUpgrade
                + " installTimeStamp=" + installTimeStamp + " isTestServer=" + isTestServer
                + " gpBillingBse64PublicKey=" + gpBillingBse64PublicKey + "]";
    }

    /**
     * Each setter returns the same builder so calls can be chained, and a later call for the same
     * field overwrites the earlier value.
     */
    public static class Builder {
        private UtmSrcInfo mUtmSrcInfo;
        private boolean mIsUpgrade;
        private long mInstallTimeStamp;
        private boolean mIsTestServer;
        private String mGpBillingBse64PublicKey;

        private Builder() {

        }

        public Builder utmSrcInfo(UtmSrcInfo utmSrcInfo) {
            this.mUtmSrcInfo = utmSrcInfo;
            return this;
        }

        public Builder isUpgrade(boolean isUpgrade) {
            this.mIsUpgrade = isUpgrade;
            return this;
        }

        /***
         * @param installTimeStamp App的首次安装时间, 在init sdk时需要传进来
         * @return
         */
        public Builder installTimeStamp(long installTimeStamp) {
            // If this is never called the value stays 0 rather than a real time.
            this.mInstallTimeStamp = installTimeStamp;
            return this;
        }

        public Builder isTestServer(boolean isTestServer) {
            this.mIsTestServer = isTestServer;
            return this;
        }

        /**
         * 设置Base64的GooglePlay公钥,用于验证支付结果
         */
        public Builder gpBillingBse64PublicKey(String base64PublicKey) {
            this.mGpBillingBse64PublicKey = base64PublicKey;
            return this;
        }

        public ClientInfo build() {
            return new ClientInfo(this);
        }
    }
}
