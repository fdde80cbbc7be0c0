package com.galvovel.sdk;

import org.json.JSONObject;

/**
 * Role info, consumed by {@link NovaSDK#submitRole(NovaRoleInfo)}.
 *
 * <p>{@link #event} values: {@link #EVENT_CREATE} create / {@link #EVENT_ENTER} enter /
 * {@link #EVENT_LEVELUP} level-up / {@link #EVENT_LOGOUT} logout.</p>
 */
public final class NovaRoleInfo {

    /** Event: role created. */
    public static final String EVENT_CREATE = "create";
    /** Event: entered the game. */
    public static final String EVENT_ENTER = "enter";
    /** Event: leveled up. */
    public static final String EVENT_LEVELUP = "levelup";
    /** Event: logout. */
    public static final String EVENT_LOGOUT = "logout";

    /** Event: create / enter / levelup / logout. */
    public String event;
    /** Server id. */
    public String serverId;
    /** Server name. */
    public String serverName;
    /** Role id. */
    public String roleId;
    /** Role name. */
    public String roleName;
    /** Role level. */
    public String roleLevel;
    /** VIP level. */
    public String vipLevel;
    /** Combat power. */
    public String power;

    /** Defaults event to {@link #EVENT_ENTER} and all other fields to "". */
    public NovaRoleInfo() {
        event = EVENT_ENTER;
        serverId = "";
        serverName = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
        vipLevel = "";
        power = "";
    }

    /**
     * Minimal convenience constructor; the remaining fields default to "".
     */
    public NovaRoleInfo(String event, String serverId, String roleId) {
        // Only the unnamed fields are defaulted here; event, serverId and roleId are stored as
        // given, so a null argument stays null.
        serverName = "";
        roleName = "";
        roleLevel = "";
        vipLevel = "";
        power = "";
        this.event = event;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    /**
     * Parse from a JSON object (key = field name). A null object yields the defaults.
     */
    public static NovaRoleInfo fromJson(JSONObject o) {
        // Starting from the no-arg constructor gives event "enter" and "" elsewhere when o is
        // null.
        NovaRoleInfo info = new NovaRoleInfo();
        if (o == null) {
            return info;
        }
        // Every field is reassigned from NovaPayParams.optStringOrEmpty, so a non-null object replaces
        // all the defaults, including event.
        info.event = NovaPayParams.optStringOrEmpty("event", o);
        info.serverId = NovaPayParams.optStringOrEmpty("serverId", o);
        info.serverName = NovaPayParams.optStringOrEmpty("serverName", o);
        info.roleId = NovaPayParams.optStringOrEmpty("roleId", o);
        info.roleName = NovaPayParams.optStringOrEmpty("roleName", o);
        info.roleLevel = NovaPayParams.optStringOrEmpty("roleLevel", o);
        info.vipLevel = NovaPayParams.optStringOrEmpty("vipLevel", o);
        info.power = NovaPayParams.optStringOrEmpty("power", o);
        return info;
    }
}
