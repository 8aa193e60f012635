// Stand-in of the PermissionsEx plug-in; the stand-in server enables it with --pex.
package ru.tehkode.permissions.bukkit;

import ru.tehkode.permissions.PermissionManager;

public class PermissionsEx {
    private static final PermissionManager MANAGER = new PermissionManager();

    public static PermissionManager getPermissionManager() {
        return MANAGER;
    }
}
