/*
 * Result codes for the subscribe flow. The first ten constants carry Google Play billing response
 * values plus V3Billing's not-initialized value, and the rest carry the SDK's own codes, each with
 * a short English message. getFromBillingResponse maps a raw billing result back to a constant and
 * searches only that first group.
 */
package com.cs.bd.subscribe;

import com.android.billingclient.api.BillingClient;
import com.cs.bd.subscribe.billing.gp.v3.V3Billing;

/**
 * 订阅流程的结果码: Google Play的返回码与SDK自身的错误码
 */
public enum StatusCode {
    OK(BillingClient.BillingResponse.OK, "OK"),
    USER_CANCELED(BillingClient.BillingResponse.USER_CANCELED, "User canceled"),
    SERVICE_UNAVAILABLE(BillingClient.BillingResponse.SERVICE_UNAVAILABLE, "Service unavailable"),
    BILLING_UNAVAILABLE(BillingClient.BillingResponse.BILLING_UNAVAILABLE, "Billing unavailable"),
    ITEM_UNAVAILABLE(BillingClient.BillingResponse.ITEM_UNAVAILABLE, "Item unavailable"),
    DEVELOPER_ERROR(BillingClient.BillingResponse.DEVELOPER_ERROR, "Developer error"),
    ERROR(BillingClient.BillingResponse.ERROR, "Error"),
    ITEM_ALREADY_OWNED(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, "Item already owned"),
    ITEM_NOT_OWNED(BillingClient.BillingResponse.ITEM_NOT_OWNED, "Item not owned"),
    BILLING_MANAGER_NOT_INITIALIZED(V3Billing.BILLING_MANAGER_NOT_INITIALIZED, "Billing manager not initialized"),
    /**
     * The SDK's own codes start here. Because they come after BILLING_MANAGER_NOT_INITIALIZED,
     * getFromBillingResponse returns none of them except UNKNOWN_ERROR, as its fallback.
     */
    UNKNOWN_ERROR(-2, "Unknown error"),
    USER_CLOSED_SUBSCRIBE(100, "User closed subscribe"),
    CUSTOM_SENCE_CONFIG_NOT_FOUND(101, "Scene config not found"),
    SUBSCRIBE_SWITCH_IS_COLOSE(102, "Subscribe switch is closed"),
    INVALID_PARAM(103, "Invalid param"),
    SDK_NOT_INIT(104, "SDK not init"),
    SUBSCRIBE_DATA_IS_NULL(105, "Subscribe data is null");

    public final int codeValue;
    public final String msg;

    StatusCode(int codeValue, String msg) {
        this.codeValue = codeValue;
        this.msg = msg;
    }

    /**
     * Google Play的返回码(及V3Billing.BILLING_MANAGER_NOT_INITIALIZED)对应的结果码, 其它值为UNKNOWN_ERROR
     */
    public static StatusCode getFromBillingResponse(int billingResponse) {
        for (StatusCode code : values()) {
            // The ordinal bound keeps SDK codes out of the match. For example, a response of 100
            // skips USER_CLOSED_SUBSCRIBE and yields UNKNOWN_ERROR. If two constants in the first
            // group share a value, the one declared first wins.
            if (code.codeValue == billingResponse && code.ordinal() <= BILLING_MANAGER_NOT_INITIALIZED.ordinal()) {
                return code;
            }
        }
        return UNKNOWN_ERROR;
    }
}
