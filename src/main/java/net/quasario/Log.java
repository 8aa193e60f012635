package net.quasario;

import java.util.logging.Logger;

/**
 * Writes to the server's log with the plugin's name in front.
 */
public class Log {
    /**
     * Named "Minecraft", the logger the server stub prints to stdout.
     */
    private final Logger logger = Logger.getLogger("Minecraft");

    public void info(String msg) {
        logger.info("[PrefixedPlayerlist] " + msg);
    }

    public void warning(String msg) {
        logger.warning("[PrefixedPlayerlist] " + msg);
    }
}
