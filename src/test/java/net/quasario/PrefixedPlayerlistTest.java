package net.quasario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.UpdateServer;

public class PrefixedPlayerlistTest {
    /**
     * A fresh folder for each test, so config.yml exists only after that test's first start.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by run on a start line and kept across later run calls, which send their lines to it
     * until the next start.
     */
    private Server server;

    @BeforeClass
    public static void startUpdateServer() throws Exception {
        // Started once for the whole class with 1.1 as the newest version, so the plug-in, which
        // logs itself as 1.0, is told an update exists.
        UpdateServer.main(new String[] {"8124", "1.1"});
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @Before
    public void proxy() {
        // Reset before each test because updateCheck points the proxy at port 8125.
        System.setProperty("http.proxyPort", "8124");
    }

    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // UTF-8 so the § colour signs and the … in shortened names survive decoding back to text.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        for (String line : lines) {
            if (line.startsWith("start")) {
                server = new Server(folder.getRoot(), line.endsWith("--pex"));
            } else {
                server.line(line);
            }
        }
        System.setOut(console);
        return out.toString("UTF-8");
    }

    private String entry(String name) {
        return server.getPlayer(name).playerListName;
    }

    private void config(String from, String to) throws Exception {
        Path file = folder.getRoot().toPath().resolve("plugins/PrefixedPlayerlist/config.yml");
        // Replaces every match as plain text, so from must appear verbatim in the file.
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    @Test
    public void enable() throws Exception {
        String log = run("start");
        assertTrue(log.contains("Version 1.0 loaded\n") && log.contains("Creating example config file"));
        assertTrue(log.contains("Version 1.1 of PrefixedPlayerlist is available"));
        assertTrue(!run("start").contains("Creating"));
    }

    @Test
    public void joinPrefixes() throws Exception {
        run("start", "join Alice", "join Bob");
        assertEquals("§fBob§f", entry("Bob"));
        run("op Alice", "perm Bob prefixedplayerlist.prefix.team_b", "ppl refresh");
        assertEquals("§f§4[A]Alice§f", entry("Alice"));
        assertEquals("§f[B]Bob§f", entry("Bob"));
        config("useColourOnly: false", "useColourOnly: true");
        config("[A]", "&c[ABCD]");
        run("ppl reload");
        assertEquals("§f§4§cAlice§f", entry("Alice"));
        config("useColourOnly: true", "useColourOnly: false");
        // §f§4§c[ABCD]Alice§f is 19 characters, over the stub's 16-character limit, so setting it
        // is rejected and reported.
        assertTrue(run("ppl reload").contains("'§f§4§c[ABCD]' for player 'Alice' is too long"));
        assertEquals("Alice§f", entry("Alice"));
    }

    @Test
    public void gameModeChange() throws Exception {
        run("start", "join Alice", "op Alice", "gamemode creative Alice");
        // §6C§f§4[A]Ali…§f is exactly 16 characters: with the C mode marker in front, the name is
        // shortened to Ali… to fit.
        assertEquals("§6C§f§4[A]Ali…§f", entry("Alice"));
    }

    @Test
    public void permissionsEx() throws Exception {
        run("start");
        config("usePEXPrefix: false", "usePEXPrefix: true");
        assertTrue(run("start --pex", "pex user Alice prefix &c[X]", "join Alice").contains("Hooked into PermissionsEX"));
        assertEquals("§f§c[X]Alice§f", entry("Alice"));
        // Restarts without --pex while the config still asks for the PermissionsEx prefix.
        assertTrue(run("start", "join Alice").contains("PermissionsEX not found"));
        assertEquals("§fAlice§f", entry("Alice"));
        config("usePEXPrefix: true", "usePEXPrefix: false");
        assertTrue(run("start --pex").contains("PermissionsEX are available"));
    }

    @Test
    public void version() throws Exception {
        assertTrue(run("start", "ppl version").contains("[INFO] [PrefixedPlayerlist] Main author: quasario"));
        assertTrue(run("join Bob", "as Bob playerlist version").contains("[Bob] [PrefixedPlayerlist] Version: §61.0"));
    }

    @Test(timeout = 20000)
    public void updateCheck() throws Exception {
        run("start", "join Bob");
        assertEquals("", run("as Bob ppl versioncheck"));
        assertTrue(run("perm Bob prefixedplayerlist.checkupdate", "as Bob ppl checkforupdates").contains("[Bob] [PrefixedPlayerlist] Version 1.1 of"));
        // A socket that never answers: the request on 8125 gets no reply, and the 20-second test
        // timeout bounds the wait.
        try (ServerSocket silent = new ServerSocket(8125)) {
            System.setProperty("http.proxyPort", "8125");
            assertTrue(run("as Bob ppl checkupdates").contains("[Bob] [PrefixedPlayerlist] No response"));
        }
    }

    @Test
    public void reloadAndRefresh() throws Exception {
        run("start", "join Bob");
        config("'&f'", "'&e'");
        // Bob has neither the reload nor the refresh permission, so neither command prints
        // anything.
        assertEquals("", run("as Bob ppl reload", "as Bob ppl refresh"));
        assertTrue(run("ppl reload").contains("Configuration reloaded"));
        assertEquals("§eBob§f", entry("Bob"));
        assertTrue(run("perm Bob prefixedplayerlist.refresh", "as Bob ppl refresh").contains("[Bob] [PrefixedPlayerlist] All entries"));
    }

    @Test
    public void helpAndUsage() throws Exception {
        run("start");
        assertEquals("Use §6/help PrefixedPlayerlist\n", run("ppl"));
        assertTrue(run("playerlist bogus x").startsWith("/playerlist [help"));
    }

    @Test
    public void disable() throws Exception {
        run("start", "join Alice");
        // After disabling, the entry is the plain name again.
        server.stop();
        assertEquals("Alice", entry("Alice"));
    }
}
