/*
 * Reports the player's role to the server. Without role info it does nothing, and without a
 * logged-in user it only logs a warning. Otherwise it posts the role fields to role/submit with
 * auth, and RoleSubmitCallback handles the reply.
 */
package com.galvovel.sdk.internal;

import android.util.Log;

import com.galvovel.sdk.NovaRoleInfo;

import java.util.LinkedHashMap;

public final class SubmitRoleTask implements Runnable {
    @Override
    public final void run() {
        SdkContext core = SdkContext.INSTANCE;
        if (roleInfo == null) return;
        if (core.currentUser == null) {
            Log.w("NovaSDK", "submitRole: not logged in");
            return;
        }
        // Each null field becomes an empty string, so none of the eight values passed to build is
        // null. For example, a role with only roleId set still sends the other seven keys as
        // empty.
        String event = roleInfo.event == null ? "" : roleInfo.event;
        String serverId = roleInfo.serverId == null ? "" : roleInfo.serverId;
        String serverName = roleInfo.serverName == null ? "" : roleInfo.serverName;
        String roleId = roleInfo.roleId == null ? "" : roleInfo.roleId;
        String roleName = roleInfo.roleName == null ? "" : roleInfo.roleName;
        String roleLevel = roleInfo.roleLevel == null ? "" : roleInfo.roleLevel;
        String vipLevel = roleInfo.vipLevel == null ? "" : roleInfo.vipLevel;
        String power = roleInfo.power == null ? "" : roleInfo.power;
        LinkedHashMap params = ParamsBuilder.build(
                "event", event,
                "server_id", serverId,
                "server_name", serverName,
                "role_id", roleId,
                "role_name", roleName,
                "role_level", roleLevel,
                "vip_level", vipLevel,
                "power", power);
        core.requestWithAuth("role/submit", params, true, new RoleSubmitCallback());
    }

    public SubmitRoleTask(NovaRoleInfo info) {
        roleInfo = info;
    }

    public final NovaRoleInfo roleInfo;
}
