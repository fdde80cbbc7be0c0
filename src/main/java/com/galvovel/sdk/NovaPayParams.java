/*
 * Carries one purchase request as public String fields, all of which start out empty. fromJson
 * reads each key, turning a missing or null key into an empty string and any other value into its
 * text. toJson writes all ten keys and maps null fields to empty strings, so its output always
 * contains every key. missingField checks the four required fields in a fixed order.
 */
package com.galvovel.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数.
 * 必填字段: cpOrderId / productId / roleId / serverId.
 */
public final class NovaPayParams {

    public String cpOrderId = "";
    public String productId = "";
    public String productName = "";
    public String amount = "";
    public String currency = "";
    public String roleId = "";
    public String roleName = "";
    public String serverId = "";
    public String serverName = "";
    public String extra = "";

    public NovaPayParams() {}

    /**
     * This constructor fills only the required fields; the other fields stay empty until they are
     * set directly.
     */
    public NovaPayParams(String cpOrderId, String productId, String roleId, String serverId) {
        this.cpOrderId = cpOrderId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
    }

    /** JSON -> 对象. 字段不存在时给空串缺省. */
    public static NovaPayParams fromJson(JSONObject o) {
        NovaPayParams p = new NovaPayParams();
        // A null object yields an all-empty instance, for which missingField returns "cpOrderId".
        if (o == null) return p;
        p.cpOrderId   = optStringOrEmpty("cpOrderId", o);
        p.productId   = optStringOrEmpty("productId", o);
        p.productName = optStringOrEmpty("productName", o);
        p.amount      = optStringOrEmpty("amount", o);
        p.currency    = optStringOrEmpty("currency", o);
        p.roleId      = optStringOrEmpty("roleId", o);
        p.roleName    = optStringOrEmpty("roleName", o);
        p.serverId    = optStringOrEmpty("serverId", o);
        p.serverName  = optStringOrEmpty("serverName", o);
        p.extra       = optStringOrEmpty("extra", o);
        return p;
    }

    /** 序列化为 JSON */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("cpOrderId",   cpOrderId   == null ? "" : cpOrderId);
            o.put("productId",   productId   == null ? "" : productId);
            o.put("productName", productName == null ? "" : productName);
            o.put("amount",      amount      == null ? "" : amount);
            o.put("currency",    currency    == null ? "" : currency);
            o.put("roleId",      roleId      == null ? "" : roleId);
            o.put("roleName",    roleName    == null ? "" : roleName);
            o.put("serverId",    serverId    == null ? "" : serverId);
            o.put("serverName",  serverName  == null ? "" : serverName);
            o.put("extra",       extra       == null ? "" : extra);
        } catch (JSONException ignored) {}
        return o;
    }

    /**
     * 检查必填字段. 返回第一个空的字段名, 或 null 表示通过.
     */
    public String missingField() {
        // Order decides the result. With both cpOrderId and roleId empty, only "cpOrderId" is
        // returned. A whitespace-only value counts as present, since only length is checked.
        if (cpOrderId == null || cpOrderId.length() == 0) return "cpOrderId";
        if (productId == null || productId.length() == 0) return "productId";
        if (roleId    == null || roleId.length()    == 0) return "roleId";
        if (serverId  == null || serverId.length()  == 0) return "serverId";
        return null;
    }

    /**
     * The object must be non-null. A JSON null or absent key gives an empty string. A number such
     * as 6.99 becomes "6.99" through String.valueOf, and a nested object or array becomes its JSON
     * text.
     */
    public static String optStringOrEmpty(String key, JSONObject o) {
        if (!o.has(key) || o.isNull(key)) return "";
        return String.valueOf(o.opt(key));
    }
}
