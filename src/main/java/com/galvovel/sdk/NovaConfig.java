/*
 * Holds SDK settings as public mutable fields whose defaults are set at declaration. A config can
 * be created in three ways: direct construction, a Builder that edits its own instance and hands
 * out an independent copy from build(), or fromJson, which falls back to the same defaults for
 * absent or null keys. toJson writes the fields back under the key names that fromJson reads.
 * copy() gives the new instance its own disabledLogins list, so edits to one config's list never
 * reach the other.
 */
package com.galvovel.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 配置.
 *
 * 支持双语义:
 *  - {@code NovaConfig.fromJson(json)}: 解析 JSON 字符串
 *  - {@code new NovaConfig.Builder(appId, serverUrl).build()}: 链式 builder
 */
public final class NovaConfig {

    /**
     * appId and serverUrl default to empty strings, and nothing in this class checks them.
     */
    public String appId = "";
    public String serverUrl = "";

    // 默认值
    public String language = "auto";
    public boolean debug = false;
    public boolean floatButton = true;
    public String floatLabel = "";
    public boolean loginCancelable = false;
    public boolean autoLoginAfterLogout = true;
    public boolean allowWebPay = true;
    /**
     * This list is non-null after construction. Builder.disabledLogins and copy() replace it with
     * a new ArrayList instead of sharing the caller's list or array.
     */
    public List<String> disabledLogins = new ArrayList<>();
    public String partnerId = "";
    public boolean autoTrack = true;

    public NovaConfig() {}

    public NovaConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** 链式 builder · 默认值与 fromJson 一致 */
    public static final class Builder {
        /**
         * build() returns a copy of this instance, so setter calls made on the same Builder
         * afterwards do not change configs that were already built.
         */
        public final NovaConfig config = new NovaConfig();

        public Builder(String appId, String serverUrl) {
            config.appId = appId;
            config.serverUrl = serverUrl;
        }
        public Builder language(String v)                 { config.language = v; return this; }
        public Builder debug(boolean v)                   { config.debug = v; return this; }
        public Builder floatButton(boolean v)             { config.floatButton = v; return this; }
        public Builder floatLabel(String v)               { config.floatLabel = v; return this; }
        public Builder loginCancelable(boolean v)         { config.loginCancelable = v; return this; }
        public Builder autoLoginAfterLogout(boolean v)    { config.autoLoginAfterLogout = v; return this; }
        public Builder allowWebPay(boolean v)             { config.allowWebPay = v; return this; }
        /**
         * The new ArrayList copies the varargs array, so the list stays resizable and later edits
         * to the caller's array do not reach it. A null array makes Arrays.asList throw.
         */
        public Builder disabledLogins(String... v)        { config.disabledLogins = new ArrayList<>(Arrays.asList(v)); return this; }
        public Builder partnerId(String v)                { config.partnerId = v; return this; }
        public Builder autoTrack(boolean v)               { config.autoTrack = v; return this; }

        public NovaConfig build() {
            return config.copy();
        }
    }

    /** JSON 解析 · 缺省字段走类默认值 */
    public static NovaConfig fromJson(String json) {
        try {
            // A null or empty string is parsed as {} and produces an all-default config. Any other
            // malformed text becomes an IllegalArgumentException with the JSONException as its
            // cause.
            JSONObject o = new JSONObject(json == null || json.length() == 0 ? "{}" : json);
            return fromJson(o);
        } catch (JSONException e) {
            throw new IllegalArgumentException("NovaConfig: invalid JSON", e);
        }
    }

    public static NovaConfig fromJson(JSONObject o) {
        NovaConfig c = new NovaConfig();
        if (o == null) return c;
        // Each string field checks has and isNull first, because Android's optString turns a JSON
        // null into the text "null". With this check a null falls back to the default, while a
        // number such as 123 becomes "123".
        c.appId                 = o.has("appId")                && !o.isNull("appId")                ? o.optString("appId", "")               : "";
        c.serverUrl             = o.has("serverUrl")            && !o.isNull("serverUrl")            ? o.optString("serverUrl", "")           : "";
        c.language              = o.has("language")             && !o.isNull("language")             ? o.optString("language", "auto")        : "auto";
        // optBoolean also accepts the strings "true" and "false" in any case. Missing, null or
        // other values fall back to the given default.
        c.debug                 = o.optBoolean("debug", false);
        c.floatButton           = o.optBoolean("floatButton", true);
        c.floatLabel            = o.has("floatLabel")           && !o.isNull("floatLabel")           ? o.optString("floatLabel", "")          : "";
        c.loginCancelable       = o.optBoolean("loginCancelable", false);
        c.autoLoginAfterLogout  = o.optBoolean("autoLoginAfterLogout", true);
        c.allowWebPay           = o.optBoolean("allowWebPay", true);
        c.partnerId             = o.has("partnerId")            && !o.isNull("partnerId")            ? o.optString("partnerId", "")           : "";
        c.autoTrack             = o.optBoolean("autoTrack", true);

        // Only a real JSON array is read. Its entries are added in order, duplicates are kept and
        // empty strings are skipped; a non-array value leaves the list empty.
        JSONArray arr = o.optJSONArray("disabledLogins");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String s = arr.optString(i, "");
                if (s.length() > 0) c.disabledLogins.add(s);
            }
        }
        return c;
    }

    /** 序列化为 JSON */
    public JSONObject toJson() {
        // Keys are constants and values are strings, booleans or an array, so the checked
        // JSONException is caught and ignored. A null String field is removed by put rather than
        // written; only partnerId is first mapped to an empty string.
        JSONObject o = new JSONObject();
        try {
            o.put("appId", appId);
            o.put("serverUrl", serverUrl);
            o.put("language", language);
            o.put("debug", debug);
            o.put("floatButton", floatButton);
            o.put("floatLabel", floatLabel);
            o.put("loginCancelable", loginCancelable);
            o.put("autoLoginAfterLogout", autoLoginAfterLogout);
            o.put("allowWebPay", allowWebPay);
            JSONArray arr = new JSONArray();
            // A null list is written as an empty array, so the key is always present in the
            // output.
            if (disabledLogins != null) for (String s : disabledLogins) arr.put(s);
            o.put("disabledLogins", arr);
            o.put("partnerId", partnerId == null ? "" : partnerId);
            o.put("autoTrack", autoTrack);
        } catch (JSONException ignored) {}
        return o;
    }

    /**
     * Strings are immutable, so sharing them is enough. Only disabledLogins needs a new list, and
     * a null list becomes an empty one here.
     */
    public NovaConfig copy() {
        NovaConfig n = new NovaConfig();
        n.appId = appId; n.serverUrl = serverUrl; n.language = language;
        n.debug = debug; n.floatButton = floatButton; n.floatLabel = floatLabel;
        n.loginCancelable = loginCancelable;
        n.autoLoginAfterLogout = autoLoginAfterLogout;
        n.allowWebPay = allowWebPay;
        n.disabledLogins = disabledLogins == null ? new ArrayList<String>() : new ArrayList<>(disabledLogins);
        n.partnerId = partnerId; n.autoTrack = autoTrack;
        return n;
    }
}
