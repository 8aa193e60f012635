// Stand-in of the Bukkit API's Player: an online player of the stand-in server.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public boolean op;
    public GameMode gameMode = GameMode.SURVIVAL;
    public String playerListName;
    public final Set<String> permissions = new HashSet<String>();

    public Player(String name) {
        super(name);
        playerListName = name;
    }

    public String getDisplayName() {
        return getName();
    }

    public boolean isOp() {
        return op;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setPlayerListName(String name) {
        if (name.length() > 16) {
            throw new IllegalArgumentException("Over 16 characters");
        }
        playerListName = name;
    }

    /**
     * Ops get every node here, while Bukkit honours a permission's declared default, such as
     * false.
     */
    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + getName() + "] " + message);
    }
}
