package com.galvovel.sdk.internal;

/** Builds safe {@code evaluateJavascript} strings. */
public abstract class JsStringEncoder {

    /**
     * Wrap a payload as a call into {@code NovaSDKNative._onNative}, encoding it as a quoted JS string
     * so that its content cannot break out of the script context.
     */
    public static String toNativeCall(String json) {
        String encoded;
        // A null payload becomes the JS literal null, not a quoted string, so _onNative receives
        // null rather than the text "null".
        if (json == null) {
            encoded = "null";
        } else {
            // The extra 16 leaves room for the two quotes and a few escapes; the builder grows if
            // more are needed.
            StringBuilder out = new StringBuilder(json.length() + 16);
            out.append('"');
            for (int i = 0; i < json.length(); i++) {
                char c = json.charAt(i);
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '/': case '<': case '>': case '&': case '\'':
                        // Escaped so the payload can never close the hosting <script> element or a quote.
                        out.append("\\u").append(HEX_DIGITS[(c >> 12) & 0xf]).append(HEX_DIGITS[(c >> 8) & 0xf])
                                .append(HEX_DIGITS[(c >> 4) & 0xf]).append(HEX_DIGITS[c & 0xf]);
                        break;
                    case '\b': out.append("\\b"); break;
                    case '\f': out.append("\\f"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20 || c > 0x7e) {
                            out.append("\\u").append(HEX_DIGITS[(c >> 12) & 0xf]).append(HEX_DIGITS[(c >> 8) & 0xf])
                                    .append(HEX_DIGITS[(c >> 4) & 0xf]).append(HEX_DIGITS[c & 0xf]);
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
            encoded = out.toString();
        }
        // The wrapper finds the global object without throwing where window is undefined, and
        // calls _onNative only if NovaSDKNative exists.
        return "(function(g){g&&g.NovaSDKNative&&g.NovaSDKNative._onNative("
                + encoded
                + ");})(typeof window!=='undefined'?window:(typeof globalThis!=='undefined'?globalThis:this));";
    }

    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
