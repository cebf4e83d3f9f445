/*
 * Immutable set of fields for one statistics record, filled through the nested Builder. The
 * Builder takes the three required values (context, function id and option code) in its
 * constructor. The optional values are set through methods that return the builder for chaining.
 * build copies every field into the public finals. Unset strings stay null and optionResults stays
 * 0, and the uploader writes them as such.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

/**
 * 一条统计的参数
 */
public class StatisticParams {
    public final Context context;
    public final int funId;
    public final String optionCode;
    public final String sender;
    public final int optionResults;
    public final String entrance;
    public final String tabCategory;
    public final String position;
    public final String associatedObj;
    public final String aId;
    public final String remark;

    /**
     * Protected so a subclass such as Statistic59Params can run this copy first and then add its
     * own fields.
     */
    protected StatisticParams(Builder builder) {
        context = builder.mContext;
        funId = builder.mFunId;
        optionCode = builder.mOptionCode;
        sender = builder.mSender;
        optionResults = builder.mOptionResults;
        entrance = builder.mEntrance;
        tabCategory = builder.mTabCategory;
        position = builder.mPosition;
        associatedObj = builder.mAssociatedObj;
        aId = builder.mAId;
        remark = builder.mRemark;
    }

    public static class Builder {
        final Context mContext;
        final int mFunId;
        final String mOptionCode;
        String mSender;
        int mOptionResults;
        String mEntrance;
        String mTabCategory;
        String mPosition;
        String mAssociatedObj;
        String mAId;
        String mRemark;

        /**
         * For example, new Builder(ctx, 1, "a").sender("s").build() yields sender "s", entrance
         * null and optionResults 0.
         */
        public Builder(Context context, int funId, String optionCode) {
            mContext = context;
            mFunId = funId;
            mOptionCode = optionCode;
        }

        public Builder sender(String sender) {
            mSender = sender;
            return this;
        }

        public Builder optionResults(int optionResults) {
            mOptionResults = optionResults;
            return this;
        }

        public Builder entrance(String entrance) {
            mEntrance = entrance;
            return this;
        }

        public Builder tabCategory(String tabCategory) {
            mTabCategory = tabCategory;
            return this;
        }

        public Builder position(String position) {
            mPosition = position;
            return this;
        }

        public Builder associatedObj(String associatedObj) {
            mAssociatedObj = associatedObj;
            return this;
        }

        public Builder aId(String aId) {
            mAId = aId;
            return this;
        }

        public Builder remark(String remark) {
            mRemark = remark;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values, so setter calls made
         * afterwards do not change objects already built.
         */
        public StatisticParams build() {
            return new StatisticParams(this);
        }
    }
}
