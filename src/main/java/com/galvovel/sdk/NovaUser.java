package com.galvovel.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nova user model.
 *
 * <p><b>Immutable</b>: all fields are final and set in the constructor. To "change" a value use the with* methods,
 * each returning a new instance. {@code bound} is computed in the constructor
 * ({@code "account".equals(loginType) || bound}).</p>
 */
public final class NovaUser {

    public final String token;
    public final String uid;
    public final String ticket;
    public final long ticketExp;
    public final String loginType;
    public final String username;
    public final String displayName;
    public final boolean bound;
    public final boolean isNew;
    public final boolean resumed;
    public final String partnerId;
    public final String regPartnerId;
    /**
     * Bound phone number (empty = unbound).
     */
    public final String phone;
    /**
     * Whether the phone has been verified.
     */
    public final boolean phoneVerified;

    public NovaUser(String uid, String token, String ticket, long ticketExp, String loginType, String username,
             String displayName, boolean bound, boolean isNew, boolean resumed) {
        this(uid, token, ticket, ticketExp, loginType, username, displayName, bound, isNew, resumed, "", "");
    }

    public NovaUser(String uid, String token, String ticket, long ticketExp, String loginType, String username,
             String displayName, boolean bound, boolean isNew, boolean resumed, String partnerId, String regPartnerId) {
        this(uid, token, ticket, ticketExp, loginType, username, displayName, bound, isNew, resumed, partnerId, regPartnerId, "", false);
    }

    /**
     * Full-field constructor; null strings become "".
     */
    public NovaUser(String uid, String token, String ticket, long ticketExp, String loginType, String username,
             String displayName, boolean bound, boolean isNew, boolean resumed, String partnerId, String regPartnerId,
             String phone, boolean phoneVerified) {
        // Every string is normalised to "", so the getters and toJson never return null.
        this.uid = uid == null ? "" : uid;
        this.token = token == null ? "" : token;
        this.ticket = ticket == null ? "" : ticket;
        this.ticketExp = ticketExp;
        this.loginType = loginType == null ? "" : loginType;
        this.username = username == null ? "" : username;
        // Display name: given displayName, else username, else a masked brand name per login type.
        String dn = displayName == null ? "" : displayName;
        if (dn.length() > 0) {
            // dn is non-empty here, so displayName is non-null and equal to it.
            this.displayName = displayName;
        } else if (this.username.length() > 0) {
            // The fallback is fixed at construction, so the with* copies, which pass the resolved
            // name back, keep it unchanged.
            this.displayName = this.username;
        } else if ("google".equals(this.loginType)) {
            this.displayName = "Google****";
        } else if ("facebook".equals(this.loginType)) {
            this.displayName = "Facebook****";
        } else if ("apple".equals(this.loginType)) {
            this.displayName = "Apple****";
        } else if ("guest".equals(this.loginType)) {
            this.displayName = "Guest****";
        } else {
            // Any other loginType with no username, "account" included, leaves the name empty.
            this.displayName = "";
        }
        // An "account" login is always bound, whatever flag is passed. Copies keep this because
        // they pass the computed value back.
        this.bound = "account".equals(this.loginType) || bound;
        this.isNew = isNew;
        this.resumed = resumed;
        this.partnerId = partnerId == null ? "" : partnerId;
        this.regPartnerId = regPartnerId == null ? "" : regPartnerId;
        this.phone = phone == null ? "" : phone;
        this.phoneVerified = phoneVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getTicket() {
        return ticket;
    }

    public long getTicketExp() {
        return ticketExp;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isResumed() {
        return resumed;
    }

    /** Partner id. */
    public String getPartnerId() { return partnerId; }

    /** Partner id at registration (may be empty). */
    public String getRegPartnerId() { return regPartnerId; }

    /**
     * Bound phone number (empty = unbound).
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Whether the phone has been verified.
     */
    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    /**
     * Copy with a new resumed flag.
     */
    public NovaUser withResumed(boolean resumed) {
        // All with* copies pass already normalised fields back through the full constructor, so
        // nothing but the replaced fields changes.
        return new NovaUser(uid, token, ticket, ticketExp, loginType, username, displayName, bound, isNew,
                resumed, partnerId, regPartnerId, phone, phoneVerified);
    }

    /**
     * Copy with a new ticket.
     */
    public NovaUser withTicket(String newTicket, long newExp) {
        return new NovaUser(uid, token, newTicket, newExp, loginType, username, displayName, bound, isNew,
                resumed, partnerId, regPartnerId, phone, phoneVerified);
    }

    /**
     * Copy with new partner ids.
     */
    public NovaUser withPartners(String newPartnerId, String newRegPartnerId) {
        return new NovaUser(uid, token, ticket, ticketExp, loginType, username, displayName, bound, isNew,
                resumed, newPartnerId, newRegPartnerId, phone, phoneVerified);
    }

    /**
     * Snapshot to JSON (all fields plus {@code loginTypeCode}); readable by {@link #fromJson(JSONObject)}.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("uid", uid);
            o.put("token", token);
            o.put("ticket", ticket);
            o.put("ticketExp", ticketExp);
            o.put("loginType", loginType);
            // loginTypeCode is derived from loginType and is only for readers; fromJson ignores
            // it.
            o.put("loginTypeCode", getLoginTypeCode());
            o.put("username", username);
            o.put("displayName", displayName);
            o.put("bound", bound);
            o.put("isNew", isNew);
            o.put("resumed", resumed);
            o.put("partnerId", partnerId);
            o.put("regPartnerId", regPartnerId);
            o.put("phone", phone);
            o.put("phoneVerified", phoneVerified);
        } catch (JSONException ignore) {
        }
        return o;
    }

    /**
     * Session JSON (no ticket, partner ids or isNew/resumed); readable by {@link #fromSessionJson(String)}.
     */
    public JSONObject toSessionJson() {
        // Leaves out ticket, ticketExp, partner ids, isNew and resumed, so fromSessionJson has to
        // supply defaults for them.
        JSONObject o = new JSONObject();
        try {
            o.put("uid", uid);
            o.put("token", token);
            o.put("loginType", loginType);
            o.put("username", username);
            o.put("displayName", displayName);
            o.put("bound", bound);
            o.put("phone", phone);
            o.put("phoneVerified", phoneVerified);
        } catch (JSONException ignore) {
        }
        return o;
    }

    /**
     * loginTypeCode: 1001 google / 1002 facebook / 1003 guest / 1004 apple, unknown "".
     */
    public String getLoginTypeCode() {
        if ("google".equals(loginType)) {
            return "1001";
        }
        if ("facebook".equals(loginType)) {
            return "1002";
        }
        if ("guest".equals(loginType)) {
            return "1003";
        }
        if ("apple".equals(loginType)) {
            return "1004";
        }
        // Any type not listed, "account" included, gives "".
        return "";
    }

    /**
     * Single-line description (excludes token and ticket).
     */
    @Override
    public String toString() {
        return "NovaUser{" + "uid=" + uid + ", loginType=" + loginType + ", displayName=" + displayName
                + ", bound=" + bound + ", isNew=" + isNew + ", resumed=" + resumed
                + ", partnerId=" + partnerId + ", regPartnerId=" + regPartnerId + ", phone=" + phone
                + ", phoneVerified=" + phoneVerified + "}";
    }

    /**
     * Copy with a new phone number and verification state.
     */
    public NovaUser withPhone(String newPhone, boolean verified) {
        return new NovaUser(uid, token, ticket, ticketExp, loginType, username, displayName, bound, isNew,
                resumed, partnerId, regPartnerId, newPhone, verified);
    }

    /**
     * Lenient bool parse (boolean/number/string "1"/"true"); missing/null → false.
     */
    public static boolean readBoolean(String key, JSONObject jo) {
        Object v = jo.opt(key);
        if (v instanceof Boolean) return (Boolean) v;
        // Numbers are truncated before the test: 0.5 gives intValue 0, so false, and 2 gives true.
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        if (v instanceof String) {
            String s = (String) v;
            // "TRUE" is accepted, but "yes" and "0" give false.
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return false;
    }

    /**
     * Reads a string; missing/null → "" (not "null").
     */
    public static String readString(String key, JSONObject jo) {
        // optString turns a JSON null into "null", so the null check comes first and yields "".
        if (!jo.has(key) || jo.isNull(key)) return "";
        return jo.optString(key, "");
    }

    /**
     * Parse from the JSON produced by {@link #toJson()}. Returns null when the object is null or uid is empty.
     */
    public static NovaUser fromJson(JSONObject jo) {
        if (jo == null) return null;
        // A record without a uid is rejected instead of building a user with an empty id.
        if (jo.optString("uid", "").length() == 0) return null;
        return new NovaUser(
                jo.optString("uid", ""),
                jo.optString("token", ""),
                jo.optString("ticket", ""),
                jo.optLong("ticketExp", 0L),
                jo.optString("loginType", ""),
                jo.optString("username", ""),
                jo.optString("displayName", ""),
                readBoolean("bound", jo),
                readBoolean("isNew", jo),
                readBoolean("resumed", jo),
                readString("partnerId", jo),
                readString("regPartnerId", jo),
                readString("phone", jo),
                readBoolean("phoneVerified", jo));
    }

    /**
     * Parse from login response data (snake_case keys). Returns null when uid or token is missing.
     */
    public static NovaUser fromLoginData(JSONObject data, boolean resumed) {
        if (data == null) return null;
        String uid = data.optString("uid", "");
        String t = data.optString("token", "");
        // A user is built only when the response has both uid and token.
        if (uid.length() == 0 || t.length() == 0) return null;
        return new NovaUser(
                uid,
                t,
                data.optString("ticket", ""),
                data.optLong("ticket_exp", 0L),
                data.optString("login_type", ""),
                data.optString("username", ""),
                data.optString("display_name", ""),
                readBoolean("bound", data),
                readBoolean("is_new", data),
                resumed,
                readString("partner_id", data),
                readString("reg_partner_id", data),
                readString("phone", data),
                readBoolean("phone_verified", data));
    }

    /**
     * Parse from the session JSON produced by {@link #toSessionJson()}; the result is marked resumed.
     * Returns null when uid or token is missing or the JSON is invalid.
     */
    public static NovaUser fromSessionJson(String json) {
        if (json == null || json.length() == 0) return null;
        try {
            JSONObject o = new JSONObject(json);
            String uid = o.optString("uid", "");
            String t = o.optString("token", "");
            if (uid.length() == 0 || t.length() == 0) return null;
            // A resumed user starts with no ticket, ticketExp 0, isNew false and empty partner
            // ids, since the session JSON holds none of them.
            return new NovaUser(
                    uid,
                    t,
                    "",
                    0L,
                    o.optString("loginType", ""),
                    o.optString("username", ""),
                    o.optString("displayName", ""),
                    o.optBoolean("bound", false),
                    false,
                    true,
                    "",
                    "",
                    readString("phone", o),
                    readBoolean("phoneVerified", o));
        } catch (JSONException e) {
            // Malformed JSON gives null, the same as a missing uid or token, so callers need only
            // one check.
            return null;
        }
    }
}
