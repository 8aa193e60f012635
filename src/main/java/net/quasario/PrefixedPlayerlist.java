/*
 * Keeps each online player's tab-list entry prefixed with colour codes and markers built from the
 * plugin configuration. On enable it loads or seeds the configuration, decides whether custom
 * prefixes come from PermissionsEx or from permission nodes, optionally queries an update service,
 * registers for join and game-mode events, and rewrites every online entry. Both event handlers
 * and the reload and refresh commands lead to updatePlayerlistEntry, which reads the shared config
 * and the pplUsePEX flag set by checkPEX, so initConf must run before checkPEX and before any
 * entry is built. On disable the entries go back to display or account names.
 */
package net.quasario;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class PrefixedPlayerlist extends JavaPlugin implements Listener {
    /**
     * Set at the start of onEnable and read by the command and version check code for name,
     * version, authors and website.
     */
    public PluginDescriptionFile pdfFile;

    /**
     * True only after checkPEX found PermissionsEx enabled and usePEXPrefix set; only then is
     * pexPerMan assigned and used for custom prefixes.
     */
    public boolean pplUsePEX = false;
    public PermissionManager pexPerMan;
    /**
     * Replaced by initConf on enable and on reload, so every entry update sees the latest file
     * contents.
     */
    protected FileConfiguration config;

    Log log = new Log();
    LogPlayer logPlayer = new LogPlayer();

    public void onDisable() {
        // Restore the plain names in the player list
        for (Player p : getServer().getOnlinePlayers()) {
            // An empty display name falls back to the account name so no entry is left blank.
            if (p.getDisplayName().equals("")) {
                p.setPlayerListName(p.getName());
            } else {
                p.setPlayerListName(p.getDisplayName());
            }
        }

        log.info("Plugin unloaded");
    }


    public void onEnable() {
        pdfFile = this.getDescription();
        log.info("Version " + pdfFile.getVersion() + " loaded");

        // Config must be loaded before checkPEX reads options.usePEXPrefix and before
        // updateAllEntries builds any prefix.
        initConf();
        checkPEX();

        if (config.getBoolean("options.checkVersion")) {
            // Version check
            versionCheck();
        }

        // Enable events
        getServer().getPluginManager().registerEvents(this, this);

        // Make sure all prefixes and gamemodes get applied
        updateAllEntries();

    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // For the console this lookup gives no player, so pl is only used in branches that first
        // check the sender is a Player.
        Player pl = getServer().getPlayer(sender.getName());
        // Aliases for the update check, matched after lowercasing the argument, so 'CheckUpdates'
        // also works.
        HashSet<String> versionCheckCommands = new HashSet<String>(4);
        versionCheckCommands.add("checkupdate");
        versionCheckCommands.add("checkupdates");
        versionCheckCommands.add("checkforupdates");
        versionCheckCommands.add("versioncheck");


        if (cmd.getName().equalsIgnoreCase("ppl") || cmd.getName().equalsIgnoreCase("playerlist")) {
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("version")) {
                    if (sender instanceof Player) {
                        logPlayer.info(pl, "Name: " + ChatColor.GOLD + pdfFile.getName());
                        logPlayer.info(pl, "Version: " + ChatColor.GOLD + pdfFile.getVersion());
                        // Shows only the first listed author; get(0) needs at least one author in
                        // the plugin description.
                        logPlayer.info(pl, "Main author: " + ChatColor.GRAY + pdfFile.getAuthors().get(0));
                        logPlayer.info(pl, "Website: " + ChatColor.GRAY + ChatColor.UNDERLINE + pdfFile.getWebsite());
                    } else {
                        log.info("Name: " + pdfFile.getName());
                        log.info("Version: " + pdfFile.getVersion());
                        log.info("Main author: " + pdfFile.getAuthors().get(0));
                        log.info("Website: " + pdfFile.getWebsite());
                    }
                    return true;
                } else if (versionCheckCommands.contains(args[0].toLowerCase())) {
                    // Without the permission the command still returns true, so the sender gets no
                    // output and no usage message.
                    if (sender.hasPermission("prefixedplayerlist.checkupdate")) {
                        versionCheck(sender);
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("reload")) {
                    // The console is always allowed; players need the reload permission.
                    if (!(sender instanceof Player) || sender.hasPermission("prefixedplayerlist.reload")) {
                        // Rereads the file, refreshes the config field, then rebuilds every entry;
                        // checkPEX is not called, so the PermissionsEx choice made at enable
                        // stays.
                        reloadConfig();
                        initConf();
                        updateAllEntries();
                        log.info("Configuration reloaded");
                        if (sender instanceof Player) {
                            logPlayer.info(pl, "Configuration reloaded");
                        }
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("refresh")) {
                    if (!(sender instanceof Player) || sender.hasPermission("prefixedplayerlist.refresh")) {
                        updateAllEntries();

                        if (sender instanceof Player) {
                            logPlayer.info(pl, "All entries reloaded");
                        } else {
                            log.info("All entries reloaded");
                        }
                    }
                    return true;
                }

            }

            // Two or more arguments, or one argument matching nothing above, fall through to
            // return false unless the first is 'help', letting Bukkit show the usage text.
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                sender.sendMessage("Use " + ChatColor.GOLD + "/help " + pdfFile.getName());
                return true;
            }
        }

        return false;
    }

    /**
     * MONITOR with ignoreCancelled runs after other plugins and skips cancelled changes; the new
     * mode is taken from the event because the player's own mode has not switched yet.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerGameModeChange(PlayerGameModeChangeEvent event) {
        updatePlayerlistEntry(event.getPlayer(), event.getNewGameMode().toString());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        updatePlayerlistEntry(event.getPlayer(), event.getPlayer().getGameMode().toString());
    }

    /**
     * Builds the entry as mode, default, op and custom prefixes followed by the name, then caps
     * the length and ends it in white so the colour does not carry on.
     */
    public void updatePlayerlistEntry(Player player, String gameMode) {
        String opPrefix = "";
        String modePrefix = "";
        String customPrefix = "";

        String name = player.getDisplayName();
        if (name.equals("")) {
            name = player.getName();
        }

        // Custom group
        // Asks PEX if enabled, otherwise checks for permissions; if no group matches, adds no prefix
        if (!pplUsePEX) {
            // Groups are tried in the section's key order and the first whose
            // prefixedplayerlist.prefix.<group> permission the player holds wins; with none, the
            // custom prefix stays empty.
            Set<String> prefixes = config.getConfigurationSection("prefixgroups.custom").getKeys(false);
            for (String group : prefixes) {
                if (player.hasPermission("prefixedplayerlist.prefix." + group)) {
                    customPrefix = config.getConfigurationSection("prefixgroups.custom").getString(group);
                    break;
                }
            }
        } else {
            // Takes the user's prefix straight from PermissionsEx instead of the custom groups.
            customPrefix = pexPerMan.getUser(player).getPrefix();
        }

        // Default group
        String defaultPrefix = config.getConfigurationSection("prefixgroups.general").getString("default");


        // Op group
        if (player.isOp()) {
            opPrefix = config.getConfigurationSection("prefixgroups.general").getString("op");
        }

        // Gamemode group
        if (config.getConfigurationSection("prefixgroups.general").getString(gameMode.toLowerCase()) != null) {
            modePrefix = config.getConfigurationSection("prefixgroups.general").getString(gameMode.toLowerCase());
        }

        // Colour only: keep just the first colour code of the custom prefix
        if (config.getConfigurationSection("options").getBoolean("useColourOnly")) {
            // Keeps only the first colour code, e.g. '&c[Admin]' becomes '&c'; a prefix with no
            // code is dropped entirely.
            Pattern pattern = Pattern.compile("([\ufffd|&][0-9|a-f])", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(customPrefix);
            if (matcher.find()) {
                customPrefix = matcher.group(0);
            } else {
                customPrefix = "";
            }
        }

        // Apply the prefixes.
        String prefix = modePrefix + defaultPrefix + opPrefix + customPrefix;
        // Replace the default colour char with something better
        prefix = prefix.replace("\ufffd", "&");
        // Now translate the colour chars to BukkitAPI's system
        prefix = ChatColor.translateAlternateColorCodes('&', prefix);

        // Add the prefxies to the username
        if (prefix.length() < 12) {
            name = prefix + name;
        } else {
            log.warning("Prefix '" + prefix + "' for player '" + player.getName() + "' is too long (>10)");
        }

        // Cap the name at 14 characters
        if (name.length() > 14) {
            // A 20-character result keeps its first 13 characters plus an ellipsis, giving 14,
            // before the white code is appended.
            name = name.substring(0, 13) + "\u2026" + ChatColor.WHITE;
        } else {
            name += ChatColor.WHITE;
        }
        player.setPlayerListName(name);
    }

    public void updateAllEntries() {
        for (Player p : getServer().getOnlinePlayers()) {
            // Uses each player's current game mode, unlike the game-mode event, which supplies the
            // new one.
            updatePlayerlistEntry(p, p.getGameMode().toString());
        }
    }

    public void checkPEX() {
        boolean pexuse = config.getConfigurationSection("options").getBoolean("usePEXPrefix");
        // Both the wish in the config and PermissionsEx actually being enabled are needed to hook
        // it; the other cases only log advice.
        boolean pexena = getServer().getPluginManager().isPluginEnabled("PermissionsEx");

        // Check whether PEX prefixes are wanted and PEX is available
        if (pexuse && pexena) {
            pexPerMan = PermissionsEx.getPermissionManager();
            log.info("Hooked into PermissionsEX");
            pplUsePEX = true;
        } else if (!pexuse && pexena) {
            log.info("PermissionsEX are available. You can use its prefixes, but you'd have to update my config.");
        } else if (pexuse && !pexena) {
            log.warning("PermissionsEX not found. This method of obtaining prefixes is now disabled. Please update your config or enable PEX.");
        }

    }

    public void initConf() {
        // Writes the bundled default config only when no config file exists yet.
        this.saveDefaultConfig();
        config = getConfig();
        // Create a basic config
        if (!config.getBoolean("pplconfig")) {
            log.info("Creating example config file");
            config.set("pplconfig", true);
            config.createSection("options");

            // Use default options
            config.set("options.checkVersion", true);
            config.set("options.usePEXPrefix", false);
            config.set("options.useColourOnly", false);

            // Gamemode groups
            config.createSection("prefixgroups");
            // Groups defaults
            config.createSection("prefixgroups.general");
            config.set("prefixgroups.general.default", "&f");
            config.set("prefixgroups.general.op", "&4");
            config.set("prefixgroups.general.creative", "&6C");
            config.set("prefixgroups.general.adventure", "&2A");
            config.set("prefixgroups.general.survival", "");
            // Custom permission groups
            config.createSection("prefixgroups.custom");
            config.set("prefixgroups.custom.team_a", "[A]");
            config.set("prefixgroups.custom.team_b", "[B]");


            saveConfig();
        }
    }

    public void versionCheck() {
        versionCheck(null);
    }

    public void versionCheck(CommandSender sender) {
        // Dots are stripped from the plugin version, e.g. '1.2.3' becomes 123, and sent as a
        // number in the query.
        int version = Integer.parseInt(pdfFile.getVersion().replace(".", ""));

        log.info("Checking for updates...");
        // Open a connection and try to read data from an url.
        try {
            URL u = new URL("http://updates.plugin-host.example/query.php?v=" + version + "&p=" + pdfFile.getName());
            URLConnection c = u.openConnection();
            // Five-second connect and read limits bound how long the calling thread waits for the
            // service.
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            try (InputStream is = c.getInputStream()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String s;

                // Every response line goes to the console, and also to the player when a player
                // triggered the check.
                while ((s = br.readLine()) != null) {
                    // Feed the data to player if it was triggered by a command, or to console
                    if (sender instanceof Player) {
                        logPlayer.info(getServer().getPlayer(sender.getName()), s);
                    }
                    log.info(s);
                }
            }
        } catch (Exception e) {
            // Any failure, including timeouts and connection errors, is reported only as 'No
            // response'.
            if (sender instanceof Player) {
                logPlayer.info(getServer().getPlayer(sender.getName()), "No response");
            }
            log.info("No response");
        }

    }
}
