package com.galvovel.sdk.internal;

/** Structural check for the bearer token: payload.payloadType.signatureHex. */
public abstract class TokenValidator {

        /**
         * Lowercase only: uppercase hex digits fail.
         */
        private static final java.util.regex.Pattern SIGNATURE = java.util.regex.Pattern.compile("^[0-9a-f]{32}$");

        /** True when the token has three parts, an "app" or "web" type and a 32-digit hex signature. */
        public static boolean isValidToken(String token) {
                if (token == null) return false;
                // Limit -1 keeps empty trailing parts, so "a.app." gives three parts and fails on
                // the signature.
                String[] parts = token.split("\\.", -1);
                return parts.length == 3 && parts[0].length() != 0
                                && (parts[1].equals("app") || parts[1].equals("web"))
                                && SIGNATURE.matcher(parts[2]).matches();
        }
}
