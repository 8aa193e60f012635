// Stand-in of PermissionsEx's PermissionManager: the users by name.
package ru.tehkode.permissions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class PermissionManager {
    private final Map<String, PermissionUser> users = new HashMap<String, PermissionUser>();

    public PermissionUser getUser(String name) {
        return users.computeIfAbsent(name, n -> new PermissionUser());
    }

    public PermissionUser getUser(Player player) {
        return getUser(player.getName());
    }
}
