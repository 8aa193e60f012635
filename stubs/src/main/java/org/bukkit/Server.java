// Stand-in of the game server (not a game server): loads the plug-in that plugin.yml names, hands it
// events and commands, and reads console lines (see README) until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Server {
    static final Logger LOG = Logger.getLogger("Minecraft");

    static {
        LOG.setUseParentHandlers(false);
        // Log records are printed to System.out as "[LEVEL] message", with no time stamp, unlike a
        // real server's console.
        LOG.addHandler(new Handler() {
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final JavaPlugin plugin;

    public Server(File folder, boolean pex) throws ReflectiveOperationException {
        pluginManager.pex = pex;
        PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), Arrays.asList(args).contains("--pex"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.line(line);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        server.stop();
    }

    public Player[] getOnlinePlayers() {
        return players.values().toArray(new Player[0]);
    }

    /**
     * Exact, case-sensitive lookup; Bukkit's getPlayer also accepts a case-insensitive prefix of
     * the name.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void line(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +");
        if (words[0].equals("join")) {
            players.put(words[1], new Player(words[1]));
            pluginManager.callEvent(new PlayerJoinEvent(getPlayer(words[1])));
        } else if (words[0].equals("op")) {
            getPlayer(words[1]).op = true;
        } else if (words[0].equals("perm")) {
            getPlayer(words[1]).permissions.add(words[2]);
        } else if (words[0].equals("gamemode")) {
            GameMode mode = GameMode.valueOf(words[1].toUpperCase());
            pluginManager.callEvent(new PlayerGameModeChangeEvent(getPlayer(words[2]), mode));
            getPlayer(words[2]).gameMode = mode;
        } else if (words[0].equals("as")) {
            command(getPlayer(words[1]), Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("list")) {
            for (Player player : getOnlinePlayers()) {
                System.out.println(player.getName() + " " + player.playerListName);
            }
        } else if (words[0].equals("pex") && pluginManager.pex) {
            PermissionsEx.getPermissionManager().getUser(words[2]).prefix = words[4];
        } else {
            command(console, words);
        }
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].toLowerCase();
        for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
            if (command.getKey().equals(label) || ((List<?>) command.getValue().get("aliases")).contains(label)) {
                if (!plugin.onCommand(sender, new Command(command.getKey()), label, Arrays.copyOfRange(words, 1, words.length))) {
                    sender.sendMessage(command.getValue().get("usage").toString().replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    public void stop() throws ReflectiveOperationException {
        plugin.onDisable();
        line("list");
    }
}
