/*
 * Normalizes phone input to a form starting with country code 84, masks a number for display, and
 * canonicalizes the phone verify mode.
 */
package com.galvovel.sdk.internal;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class PhoneUtils {

    public static final Pattern mobilePattern = Pattern.compile("^84(3|5|7|8|9)[0-9]{8}$");
    public static final Pattern otpPattern = Pattern.compile("^[0-9]{6}$");

    /**
     * Strips separators, whitespace and non-breaking spaces (char 160). It then drops the plus
     * from +84, keeps any other + prefix, and swaps a leading 0 for 84. For example, "091-234
     * 5678" becomes 84912345678.
     */
    public static String normalizePhone(String raw) {
        if (raw == null) return "";
        StringBuilder s = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '.' || c == '-' || c == '(' || c == ')'
                    || Character.isWhitespace(c) || c == 160) continue;
            s.append(c);
        }
        String p = s.toString();
        if (p.startsWith("+84")) return p.substring(1);
        if (p.startsWith("+")) return p;
        if (p.startsWith("0")) return "84" + p.substring(1);
        return p;
    }

    /**
     * Text already containing * is returned unchanged. A valid mobile number goes back to a
     * leading 0 and keeps three characters at each end, so 84912345678 becomes 091****678. Results
     * shorter than seven characters are not masked.
     */
    public static String maskPhone(String contact) {
        if (contact == null) return "";
        String c = contact.trim();
        if (c.length() == 0 || c.indexOf('*') >= 0) return c;
        String n = normalizePhone(c);
        if (PhoneUtils.mobilePattern.matcher(n).matches()) {
            n = "0" + n.substring(2);
        }
        if (n.length() < 7) return n;
        return n.substring(0, 3) + "****" + n.substring(n.length() - 3);
    }

    /**
     * After trimming and lowercasing, anything other than required or optional becomes off.
     */
    public static String normalizeVerifyMode(String mode) {
        if (mode == null) return "off";
        String m = mode.trim().toLowerCase(Locale.ROOT);
        return ("required".equals(m) || "optional".equals(m)) ? m : "off";
    }
}
