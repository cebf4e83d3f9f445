/*
 * Store-neutral view of a product that exposes only its SKU.
 */
package com.cs.bd.subscribe.billing;

/**
 * 商品信息
 */
public interface SkuDetails {
    String getSku();
}
