// Stand-in of PermissionsEx's PermissionUser: a user's prefix, set by the console line "pex user NAME prefix PREFIX".
package ru.tehkode.permissions;

public class PermissionUser {
    public String prefix = "";

    public String getPrefix() {
        return prefix;
    }
}
