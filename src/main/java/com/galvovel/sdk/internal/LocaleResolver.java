package com.galvovel.sdk.internal;

import java.util.Locale;

/** Maps a locale or suggestion onto a supported language. */
public abstract class LocaleResolver {

    /**
     * Return {@code "vi"}/{@code "en"}/{@code "th"}: an explicit supported language wins; otherwise the
     * hint picks the language (vi, else th, else en).
     */
    public static String resolveLanguage(String language, String hint) {
        String lang = (language == null ? "" : language.trim().toLowerCase(Locale.ROOT));
        // Only an exact code counts; "en-US" is not matched here and falls through to the hint.
        if (lang.equals("vi") || lang.equals("en") || lang.equals("th")) {
            return lang;
        }
        // The hint is lowercased but not trimmed, so "vi_VN" gives "vi" while " vi" gives "en".
        String h = hint == null ? "" : hint.toLowerCase(Locale.ROOT);
        if (h.startsWith("vi")) return "vi";
        if (h.startsWith("th")) return "th";
        return "en";
    }
}
