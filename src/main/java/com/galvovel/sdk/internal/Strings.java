/*
 * Looks up UI text by key in LocalizedStrings for the current language. Missing or empty cells
 * fall back to column 2, and format fills {name} placeholders.
 */
package com.galvovel.sdk.internal;

import java.util.HashMap;

/**
 * String table lookup by key for the active language.
 */
public abstract class Strings {
    /**
     * Maps each key to its whole row; it is filled once in the static block below.
     */
    public static final HashMap translations = new HashMap();
    public static volatile String language = "en";

    static {
        final String[][] table = LocalizedStrings.translations;
        // Exactly 125 rows are read, so the table needs at least that many and any extra rows are
        // never loaded.
        for (int i = 0; i < 125; i++) {
            final String[] row = table[i];
            translations.put(row[0], row);
        }
    }

    public static String translate(final String key) {
        final String[] row = (String[]) translations.get(key);
        if (row == null) {
            // An unknown key is returned unchanged, so a missing entry shows the key itself on
            // screen.
            return key;
        }
        // Column 2 is the default when the current language matches none of the three codes.
        int idx = 2;
        // column 0 holds the key, so language i is in column i + 1
        for (int i = 0; i < 3; i++) {
            if (LocalizedStrings.languageCodes[i].equals(language)) {
                idx = i + 1;
                break;
            }
        }
        final String value = row[idx];
        // A null or empty cell falls back to column 2.
        if (value != null && value.length() != 0) {
            return value;
        }
        return row[2];
    }

    public static String format(final String key, final String... args) {
        String template = translate(key);
        // Arguments are name/value pairs, so format(k, "n", "3") replaces "{n}" with "3"; an odd
        // trailing name is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            final String ph = "{" + args[i] + "}";
            final String v = args[i + 1] == null ? "" : args[i + 1];
            template = template.replace(ph, v);
        }
        return template;
    }
}
