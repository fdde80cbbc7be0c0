package com.galvovel.sdk.internal;

import java.util.Collection;
import java.util.HashMap;

/** Decides whether a login type may be offered. */
public abstract class LoginTypeValidator {

    /**
     * Any type not in this list is rejected before either map is consulted.
     */
    public static final String[] LOGIN_TYPES = {"account", "google", "facebook", "apple", "guest"};

    /** True if {@code type} is a known login type that is enabled and not disabled. */
    public static boolean isLoginTypeAllowed(String type, HashMap supportedLoginTypes,
                                             Collection disabledLoginTypes, String appleServicesId) {
        if (type == null) return false;
        boolean known = false;
        for (String t : LOGIN_TYPES) {
            if (t.equals(type)) { known = true; break; }
        }
        if (!known) return false;
        // A disabled entry wins even if the supported map enables the same type.
        if (disabledLoginTypes != null && disabledLoginTypes.contains(type)) return false;
        // Without a map only account and guest are usable; otherwise the type must be mapped to true.
        if (supportedLoginTypes == null) {
            if (!"account".equals(type) && !"guest".equals(type)) return false;
        } else {
            // Values must be Boolean, or the cast throws ClassCastException; a missing key counts
            // as unsupported.
            Boolean supported = (Boolean) supportedLoginTypes.get(type);
            if (supported == null || !supported) return false;
        }
        // Apple also needs a non-empty services id.
        if ("apple".equals(type)) return appleServicesId != null && appleServicesId.length() > 0;
        return true;
    }
}
