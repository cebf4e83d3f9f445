/*
 * Store-neutral view of one purchase record.
 */
package com.cs.bd.subscribe.billing;

/**
 * 一条购买记录
 */
public interface Purchase {
    String getSku();

    String getOrderId();

    boolean isAutoRenewing();
}
