package com.galvovel.sdk.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

/** Request parameter maps from key/value pairs, and UTF-8 URL encoding of single values. */
public abstract class ParamsBuilder {

    /**
     * Pairs in order: build("a", "1", "b", "2") gives {a=1, b=2}. A trailing odd key is ignored.
     */
    public static LinkedHashMap<String, String> build(String... kv) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    public static LinkedHashMap<String, String> of(String... kv) { return build(kv); }

    public static LinkedHashMap<String, String> buildQuery(String... kv) { return build(kv); }

    public static LinkedHashMap<String, String> encode(String... kv) { return build(kv); }

    /** Form-encodes one value ("a b&c" gives "a+b%26c"); null gives "". */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeComponent(String value) { return encode(value); }
}
