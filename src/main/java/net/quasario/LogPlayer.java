package net.quasario;

import org.bukkit.entity.Player;

/**
 * Sends a message to one player with the plugin's name in front.
 */
public class LogPlayer {
    /**
     * Same prefix as Log, so console and chat lines read alike.
     */
    public void info(Player player, String msg) {
        player.sendMessage("[PrefixedPlayerlist] " + msg);
    }
}
