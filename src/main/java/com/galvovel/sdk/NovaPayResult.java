package com.galvovel.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase result. Null arguments are normalised (status defaults to {@link #FAIL}, strings to "").
 */
public final class NovaPayResult {

    /** Success. */
    public static final String SUCCESS = "success";
    /** Failure. */
    public static final String FAIL = "fail";
    /** User canceled. */
    public static final String CANCEL = "cancel";
    /** Pending / uncertain result. */
    public static final String PENDING = "pending";

    /** Result code. */
    public final int code;
    /** Result status (success/fail/cancel/pending). */
    public final String status;
    /** Nova order id. */
    public final String orderId;
    /** CP-submitted order id. */
    public final String cpOrderId;
    /** Product id. */
    public final String productId;
    /** Description. */
    public final String msg;

    /**
     * Only status gets a non-empty default: a null status reads as FAIL, so a result built without
     * one is treated as a failure. Null strings become "" so toJson never emits null values.
     */
    public NovaPayResult(int code, String status, String orderId, String cpOrderId, String productId, String msg) {
        this.code = code;
        this.status = status == null ? FAIL : status;
        this.orderId = orderId == null ? "" : orderId;
        this.cpOrderId = cpOrderId == null ? "" : cpOrderId;
        this.productId = productId == null ? "" : productId;
        this.msg = msg == null ? "" : msg;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("status", status);
            o.put("orderId", orderId);
            o.put("cpOrderId", cpOrderId);
            o.put("productId", productId);
            o.put("msg", msg);
        } catch (JSONException ignore) {
        }
        return o;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
