/*
 * Wraps a server reply as a code, a message and an optional data object, where code 0 means
 * success.
 */
package com.galvovel.sdk.internal;

import org.json.JSONObject;

public final class ApiResponse {
    public final int code;
    public final String message;
    public final JSONObject data;

    public ApiResponse(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message == null ? "" : message;
        this.data = data;
    }

    public boolean isSuccess() { return code == 0; }

    /**
     * A null body, malformed JSON or a missing code all yield code 1002 instead of throwing. A
     * string code such as " 7 " is trimmed and parsed, and an unparsable one also lands in the
     * catch.
     */
    public static ApiResponse parse(String body) {
        if (body == null) {
            return new ApiResponse(1002, "empty body", null);
        }
        try {
            JSONObject o = new JSONObject(body.trim());
            if (!o.has("code")) return new ApiResponse(1002, "bad response", null);
            Object c = o.opt("code");
            int code = c instanceof Number
                ? ((Number) c).intValue()
                : Integer.parseInt(String.valueOf(c).trim());
            return new ApiResponse(code, o.optString("msg", ""), o.optJSONObject("data"));
        } catch (Exception e) {
            return new ApiResponse(1002, "bad json", null);
        }
    }
}
