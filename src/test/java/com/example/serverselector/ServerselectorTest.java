package com.example.serverselector;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console, as a user would. */
class ServerselectorTest {
    @TempDir
    Path plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Starts the server, with this config.yml in the data folder when given; returns what it printed. */
    private String start(String config, String... otherPlugins) throws Exception {
        if (config != null) write(config);
        server = new Server(new PrintStream(out, true, UTF_8), otherPlugins);
        server.start(plugins.toFile());
        return run();
    }

    private void write(String config) throws Exception {
        Files.createDirectories(plugins.resolve("ServerGUI"));
        Files.writeString(plugins.resolve("ServerGUI/config.yml"), config);
    }

    /** Runs console lines; returns what they printed. */
    private String run(String... lines) {
        for (String line : lines) server.console(line);
        String printed = out.toString(UTF_8);
        out.reset();
        return printed;
    }

    @Test
    void enablesFromPluginYmlWithTheShippedConfig() throws Exception {
        assertTrue(start(null).endsWith("[ServerGUI] INFO: ServerGUI has been enabled!\n"));
        assertTrue(Files.readString(plugins.resolve("ServerGUI/config.yml")).contains("server: lobby"));
        assertTrue(server.commands.containsKey("servergui") && server.channels.contains("BungeeCord"));
        String gui = run("join p1", "sudo p1 servergui", "show p1");
        assertTrue(gui.contains("§8Server Selector (27 slots)\n"), gui);
        assertTrue(gui.contains("  11 GRASS_BLOCK '§aLobby' [§7Players online: %server_online%]\n"
                + "  12 BLACK_STAINED_GLASS_PANE ' ' null\n  13 CHEST '§eDaily reward' []\n"), gui);
        assertTrue(gui.contains("  15 BOOK '§bRules' []\n") && gui.contains("  22 ENDER_PEARL '§dSpawn' []\n"), gui);
    }
}
