/*
 * Bundles the options for one subscribe request through a Builder: the builder holds mutable
 * settings, build copies them into the instance, and the config strategy starts as OnlineDataFirst
 * unless setConfigStrategy replaces it. build performs no checks, so scene, listener, uri and
 * services are null when never set.
 */
package com.cs.bd.subscribe.client.param;

import android.net.Uri;

/**
 * 订阅的参数配置
 */

public class SubscribeParams {
    public final Scene scene;
    public final ISubscribe iSubscribe;
    public final Uri userAgreementUri;
    /** 如果使用自定义的订阅界面，请传入支持的内购服务列表 */
    public final int[] supportServices;
    /** 使用在线还是本地配置 */
    public ConfigStrategy configStrategy;

    public static Builder newBuilder() {
        return new Builder();
    }

    private SubscribeParams(Builder builder) {
        this.scene = builder.mScene;
        this.iSubscribe = builder.mISubscribe;
        this.userAgreementUri = builder.mUserAgreementUri;
        // The array is stored by reference, not copied, so later changes to the caller's array
        // show up here.
        this.supportServices = builder.mSupportServices;
        // configStrategy is the only field left non-final, so it can still be changed on the built
        // object.
        this.configStrategy = builder.mConfigStrategy;
    }

    public enum ConfigStrategy {
        OnlineDataFirst,
        LocalData,  // 只使用本地数据
        OnlineDataAndLocalData,
    }

    public static class Builder {
        private Scene mScene;
        private ISubscribe mISubscribe;
        private Uri mUserAgreementUri;
        private int[] mSupportServices;
        private ConfigStrategy mConfigStrategy = ConfigStrategy.OnlineDataFirst;

        private Builder() {
        }

        /**
         * 设置订阅场景
         */
        public Builder scene(Scene scene) {
            mScene = scene;
            return this;
        }

        /**
         * 设置外部调用者注册的监听器，可以通过该监听器监听订阅结果、关闭订阅界面等
         *
         * @param listener : 外部调用者定义的订阅监听器
         */
        public Builder setListener(ISubscribe listener) {
            mISubscribe = listener;
            return this;
        }

        /**
         * 设置用户协议界面的uri
         */
        public Builder userAgreementUri(Uri uri) {
            mUserAgreementUri = uri;
            return this;
        }

        /**
         * 设置支持的内购服务列表
         * @param versions
         * @return
         */
        public Builder setSupportServices(int[] versions) {
            this.mSupportServices = versions;
            return this;
        }


        /**
         * 设置配置策略
         * @param configStrategy
         * @return
         */
        public Builder setConfigStrategy(SubscribeParams.ConfigStrategy configStrategy) {
            // Passing null replaces the OnlineDataFirst default with null.
            this.mConfigStrategy = configStrategy;
            return this;
        }

        public SubscribeParams build() {
            return new SubscribeParams(this);
        }
    }
}
