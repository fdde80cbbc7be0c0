/*
 * Holds the server-supplied configuration. parse builds it from a JSON object, with empty or zero
 * defaults when the object or a key is missing. Values are checked while copying: login toggles
 * and flags go through a lenient boolean conversion, the forgot and support URLs must be http(s),
 * and numeric settings are clamped into fixed ranges.
 */
package com.galvovel.sdk.internal;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public final class SdkConfig {
    /**
     * Raw map from login method name to Boolean. It stays null when the config has no logins
     * object.
     */
    public HashMap extras;
    public String floatLabel = "";
    public String googleClientId = "";
    public String facebookAppId = "";
    public String appleServicesId = "";
    public String callbackScheme = "";
    public String oauthGoogle = "";
    public String oauthFacebook = "";
    public String oauthApple = "";
    public String oauthPoll = "";
    public boolean payTestMode = false;
    public boolean deleteAccountEnabled = false;
    public String termsUrl = "";
    public String privacyUrl = "";
    public String forgotUrl = "";
    public String supportUrl = "";
    public int ageRating = 0;
    public int playtimeReminderMinutes = 0;
    public String phoneVerifyMode = "off";
    public int otpResendSeconds = 60;

    public static SdkConfig parse(JSONObject obj) {
        SdkConfig c = new SdkConfig();
        if (obj != null) {
            obj.optString("app_name", "");
            c.floatLabel = obj.optString("float_label", "");
            JSONObject logins = obj.optJSONObject("logins");
            if (logins != null) {
                // Each of the five fixed keys is stored, with absent ones as false, so the map has
                // an entry for every listed method.
                c.extras = new HashMap();
                String[] keys = {"account", "google", "facebook", "apple", "guest"};
                for (String k : keys) {
                    c.extras.put(k, SdkConfig.toBoolean(logins.opt(k)));
                }
            }
            c.googleClientId = obj.optString("google_web_client_id", "");
            c.facebookAppId = obj.optString("facebook_app_id", "");
            c.appleServicesId = obj.optString("apple_services_id", "");
            c.callbackScheme = obj.optString("callback_scheme", "");
            JSONObject oau = obj.optJSONObject("oauth");
            if (oau != null) {
                c.oauthGoogle = oau.optString("google", "");
                c.oauthFacebook = oau.optString("facebook", "");
                c.oauthApple = oau.optString("apple", "");
                c.oauthPoll = oau.optString("poll", "");
                oau.optString("start", "");
            }
            obj.optString("pay_channel", "store");
            c.payTestMode = SdkConfig.toBoolean(obj.opt("pay_test_mode"));
            c.deleteAccountEnabled = SdkConfig.toBoolean(obj.opt("delete_account"));
            obj.optLong("delete_delay", 0L);
            c.termsUrl = obj.optString("terms_url", "");
            c.privacyUrl = obj.optString("privacy_url", "");
            obj.optLong("server_time", 0L);
            // Only http(s) links are accepted for forgot/support URLs
            String fu = obj.isNull("forgot_url") ? "" : obj.optString("forgot_url", "").trim();
            String fl = fu.toLowerCase(Locale.ROOT);
            c.forgotUrl = (fl.startsWith("https://") || fl.startsWith("http://")) ? fu : "";
            String su = obj.isNull("support_url") ? "" : obj.optString("support_url", "").trim();
            String sl = su.toLowerCase(Locale.ROOT);
            c.supportUrl = (sl.startsWith("https://") || sl.startsWith("http://")) ? su : "";
            // The raw age is bucketed, so 13 is stored as 12.
            c.ageRating = AgeRatingUtil.getAgeRating(obj.optInt("age_rating", 0));
            int pr = obj.optInt("playtime_reminder", 0);
            // Zero or a negative value disables the reminder. Positive values are clamped to
            // 30..600 minutes, so 10 becomes 30 and 900 becomes 600.
            c.playtimeReminderMinutes = (pr > 0) ? Math.max(30, Math.min(600, pr)) : 0;
            String pv = obj.isNull("phone_verify") ? "" : obj.optString("phone_verify", "").trim();
            c.phoneVerifyMode = PhoneUtils.normalizeVerifyMode(pv);
            // A missing, null or non-numeric value falls back to 60, and the result is clamped to
            // 30..300 seconds, so 5 becomes 30.
            int or = (obj.has("otp_resend") && !obj.isNull("otp_resend")) ? obj.optInt("otp_resend", 60) : 60;
            if (or < 30) or = 30;
            if (or > 300) or = 300;
            c.otpResendSeconds = or;
            if (obj.has("otp_ttl") && !obj.isNull("otp_ttl")) obj.optInt("otp_ttl", 300);
        }
        return c;
    }

    /**
     * Lenient conversion: a number is true when its int value is nonzero, so 0.5 is false. A
     * string is true only for "1" or "true" in any case. null and other types are false.
     */
    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) return ((Boolean) v);
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        if (v instanceof String) return "1".equals(v) || "true".equalsIgnoreCase((String) v);
        return false;
    }
}
