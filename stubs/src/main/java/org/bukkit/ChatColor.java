// Stand-in of the Bukkit API's ChatColor, with only what the plug-in uses.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), UNDERLINE('n'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("(?i)" + java.util.regex.Pattern.quote("" + altColorChar) + "([0-9a-fk-or])", "\u00a7$1");
    }
}
