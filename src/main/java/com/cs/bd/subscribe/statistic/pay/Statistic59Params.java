/*
 * Payment statistics parameters. Besides the base fields, the constructor pulls the product's 105
 * id and channel, plus the locally stored advertising id, from SubscribeManager at build time.
 */
package com.cs.bd.subscribe.statistic.pay;

import android.content.Context;

import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.statistic.StatisticParams;

/**
 * 59协议(支付)统计的参数
 */
public class Statistic59Params extends StatisticParams {
    /** 产品的105统计id */
    public final String strFunId;
    public final String channel;
    public final String orderType;
    /** Google advertising id */
    public final String idFA;

    private Statistic59Params(Builder builder) {
        super(builder);
        Product product = SubscribeManager.getInstance(context).getProduct();
        // Converted to text, so a resource value of 42 becomes "42".
        strFunId = String.valueOf(product.getStatisticId105());
        channel = product.getChannel();
        orderType = builder.mOrderType;
        idFA = SubscribeManager.getInstance(context).getLocalConfig().getGoogleAdvertisingId();
    }

    public static class Builder extends StatisticParams.Builder {
        String mOrderType;

        public Builder(Context context, String optionCode) {
            // The base function id is fixed at 0; the product's id travels in strFunId instead.
            super(context, 0, optionCode);
        }

        /**
         * Call this before any inherited setter, because those return the base Builder type, which
         * has no orderType.
         */
        public Builder orderType(String orderType) {
            mOrderType = orderType;
            return this;
        }

        /**
         * Overriding build means a Statistic59Params is created even after chaining base-class
         * setters, although the static type is then the base class.
         */
        @Override
        public Statistic59Params build() {
            return new Statistic59Params(this);
        }
    }
}
