package com.example.serverselector;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console, as a user would. */
class ServerselectorTest {
    /**
     * The & codes come back as §, so &1Pick is listed as §1Pick. The selector goes to
     * player-inventory slot 4, which use p1 4 and click p1 4 target. HEAD alone has no items
     * section.
     */
    private static final String HEAD = "gui: {title: '&1Pick', size: 27}\n"
            + "selector: {material: COMPASS, name: '&eSel', lore: ['&7L'], slot: 4}\n";
    /**
     * There is one item per command form the clicks check: server:, console: with %player% filled
     * in, message:, a bare command the player runs, a command whose click prints only the close,
     * and no command at all.
     */
    private static final String CONFIG = HEAD + "items:\n"
            + "  server: {slot: 0, material: BOOK, name: S, lore: [x], command: 'server: hub'}\n"
            + "  console: {slot: 1, material: BOOK, command: 'console: kick %player%'}\n"
            + "  message: {slot: 2, material: BOOK, command: 'message: &ahi'}\n"
            + "  player: {slot: 3, material: BOOK, command: 'warp %player%'}\n"
            + "  none: {slot: 5, material: BOOK, command: 'none at all'}\n"
            + "  empty: {slot: 6, material: BOOK}\n";
    /**
     * Printed when the plug-in cancelled a click and closed the GUI; STAYS is the same with the
     * GUI left open.
     */
    private static final String CLOSED = "InventoryClickEvent cancelled, open view: none\n";
    private static final String STAYS = "InventoryClickEvent cancelled, open view: §1Pick\n";

    @TempDir
    Path plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Starts the server, with this config.yml in the data folder when given; returns what it printed. */
    private String start(String config, String... otherPlugins) throws Exception {
        // With null nothing is written and the plug-in starts from the config it ships, which the
        // first test finds saved.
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
        // Reset after reading so the next call returns only its own lines' output.
        out.reset();
        return printed;
    }

    /** p1 opens the GUI with the selector and clicks a raw slot; returns what the click printed. */
    private String click(int rawSlot) {
        // use defaults to a right click, so this opens the GUI; its interact summary is drained
        // here, leaving only the click's output.
        run("use p1 4");
        return run("click p1 " + rawSlot);
    }

    /** What p1 sees on opening the GUI after a reload with this config. */
    private String guiWith(String config) throws Exception {
        write(config);
        return run("servergui reload", "use p1 4", "show p1");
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

    @Test
    void givesTheSelectorOnTheFirstJoinAndOnLaterOnesOnlyWhenSet() throws Exception {
        start(CONFIG);
        assertTrue(run("join p1", "show p1").endsWith("(36 slots)\n  4 COMPASS '§eSel' [§7L]\n"));
        write(CONFIG.replace("&eSel", "New"));
        // p1 has now played before, so the rejoin keeps the old §eSel item; with
        // give-on-every-join below it is replaced.
        assertTrue(run("servergui reload", "join p1", "show p1").endsWith("  4 COMPASS '§eSel' [§7L]\n"));
        write(CONFIG.replace("&eSel", "New") + "give-on-every-join: true\n");
        assertTrue(run("servergui reload", "join p1", "show p1").endsWith("  4 COMPASS 'New' [§7L]\n"));
    }

    @Test
    void rightClickingTheSelectorOpensTheGui() throws Exception {
        start(CONFIG);
        run("join p1");
        ItemStack other = new ItemStack(Material.COMPASS);
        ItemMeta meta = other.getItemMeta();
        meta.setDisplayName("Other");
        other.setItemMeta(meta);
        // A compass with another name shows that the material alone does not make an item the
        // selector.
        server.players.get("p1").getInventory().setItem(5, other);
        String ignored = "PlayerInteractEvent not cancelled, open view: none\n";
        // A left click on the selector, a use of the other compass and a use of empty slot 6 (a
        // null item) are all ignored.
        assertEquals(ignored.repeat(3), run("use p1 4 LEFT_CLICK_AIR", "use p1 5", "use p1 6"));
        assertEquals("PlayerInteractEvent cancelled, open view: §1Pick\n", run("use p1 4 RIGHT_CLICK_BLOCK"));
    }

    @Test
    void guiClicksAreCancelledAndRunTheSlotsAction() throws Exception {
        start(CONFIG);
        run("join p1");
        // Sends Connect hub on the BungeeCord channel, tells the player, then closes the GUI.
        assertEquals("proxy from p1 on BungeeCord: Connect hub\nto p1: §aConnecting to hub...\n" + CLOSED, click(0));
        // %player% becomes p1. No kick command is registered, so the stub just logs the console's
        // line as issued.
        assertEquals("CONSOLE issued server command: /kick p1\n" + CLOSED, click(1));
        assertEquals("to p1: §ahi\n" + CLOSED, click(2));
        assertEquals("p1 issued server command: /warp p1\n" + CLOSED, click(3));
        assertEquals(CLOSED + CLOSED, click(5) + click(6));
        // An empty GUI slot keeps the GUI open. Raw slot 31 maps to 31 - 27 = 4 in the player's
        // inventory, which holds the selector, and that click is cancelled too.
        assertEquals(STAYS + STAYS, click(7) + click(27 + 4));
    }

    @Test
    void clickingTheSelectorElsewhereOpensTheGuiUnlessUnlocked() throws Exception {
        start(CONFIG);
        // With no GUI open, raw slot 4 is inventory slot 4, so this clicks the selector and opens
        // the GUI.
        assertEquals(STAYS, run("join p1", "click p1 4").replace("p1 joined the game\n", ""));
        write(CONFIG + "lock-selector-item: false\n");
        run("servergui reload");
        assertEquals("InventoryClickEvent not cancelled, open view: none\n", run("join p2", "click p2 4").replace("p2 joined the game\n", ""));
    }

    @Test
    void dragsAreCancelledOnlyInTheGui() throws Exception {
        start(CONFIG);
        run("join p1");
        assertEquals("InventoryDragEvent not cancelled, open view: none\n", run("drag p1"));
        // The first printed line is the interact summary from use, so the drag's summary is the
        // second.
        assertEquals("InventoryDragEvent cancelled, open view: §1Pick\n", run("use p1 4", "drag p1").split("\n", 2)[1]);
    }

    @Test
    void serverGuiCommandOpensTheGuiForPlayersOnly() throws Exception {
        start(CONFIG);
        assertEquals("This command can only be used by players.\n/servergui [reload]\n", run("servergui"));
        assertTrue(run("join p1", "sudo p1 servergui", "show p1").contains("§1Pick (27 slots)\n  0 BOOK 'S' [x]\n"));
    }

    @Test
    void reloadRereadsTheConfigForOpsOnly() throws Exception {
        start(CONFIG);
        run("join p1");
        // Title, size, server name and decoration all change, so each later assertion shows
        // whether the file was reread.
        write(CONFIG.replace("&1Pick", "&2New").replace("size: 27", "size: 18").replace("hub", "pvp")
                + "decoration: {alternate-colors: true}\n");
        assertEquals("to p1: §cYou don't have permission to reload the configuration.\n", run("sudo p1 servergui reload"));
        assertTrue(run("use p1 4", "show p1").contains("§1Pick (27 slots)"));
        assertEquals("to p1: §aServerGUI configuration reloaded!\n", run("op p1", "sudo p1 servergui reload"));
        assertTrue(run("use p1 4", "show p1").contains("§2New (18 slots)\n  0 BOOK 'S' [x]\n  1 BOOK"));
        assertTrue(run("click p1 0").startsWith("proxy from p1 on BungeeCord: Connect pvp\n"));
    }

    @Test
    void decorationFillsTheFreeSlots() throws Exception {
        start(HEAD);
        run("join p1");
        String gui = guiWith(HEAD + "decoration: {alternate-colors: true}\n");
        assertTrue(gui.contains("  9 GRAY_STAINED_GLASS_PANE ' ' null\n  10 BLACK_STAINED_GLASS_PANE ' ' null\n"));
        assertTrue(gui.contains("  16 BLACK_STAINED_GLASS_PANE ' ' null\n  17 GRAY_STAINED_GLASS_PANE ' ' null\n"));
        // split with limit -1 keeps trailing empty parts, so the part count less one counts the
        // BLACK matches: 7.
        assertEquals(7, gui.split("BLACK", -1).length - 1);
        assertFalse(guiWith(HEAD + "decoration: {alternate-colors: false}\n").contains("BLACK"));
        assertTrue(guiWith(HEAD + "decoration: {enabled: false}\n").contains("(27 slots)\nInventory"));
        // Row r of the pattern fills GUI row r. The character at column c goes to slot 9r + c and
        // a space leaves it empty, so the 2 at row 1, column 2 fills slot 11.
        gui = guiWith(HEAD + "decoration: {use-pattern: true, pattern: ['12 x3x', '  2'], pattern-items: "
                + "{a: {material: BLACK_STAINED_GLASS_PANE}, b: {material: BOOK, name: B}}}\n");
        assertTrue(gui.contains("(27 slots)\n  0 BLACK_STAINED_GLASS_PANE ' ' null\n  1 BOOK 'B' null\n"
                + "  3 BLACK_STAINED_GLASS_PANE ' ' null\n  4 BOOK 'B' null\n  5 BLACK_STAINED_GLASS_PANE ' ' null\n"
                + "  11 BOOK 'B' null\nInventory"), gui);
        gui = guiWith(HEAD + "decoration: {use-pattern: true, pattern: ['1']}\n");
        assertTrue(gui.contains("(27 slots)\n  0 GRAY_STAINED_GLASS_PANE ' ' null\nInventory"), gui);
    }

    @Test
    void unknownMaterialsAndAMissingItemsSectionFallBack() throws Exception {
        // WOOD and NOPE are not Material constants. Each is logged, and the server item shows as
        // STONE.
        String log = start(HEAD.replace("COMPASS", "WOOD") + CONFIG.substring(HEAD.length()).replace("BOOK, name: S", "NOPE, name: S"));
        assertTrue(log.contains("WARNING: Invalid material for selector item: WOOD\n"));
        assertTrue(log.contains("WARNING: Invalid material for item server: NOPE\n"));
        assertTrue(run("join p1", "use p1 4", "show p1").contains("  0 STONE 'S' [x]\n"));
        String gui = guiWith(HEAD);
        assertTrue(gui.contains("  0 GRAY_STAINED_GLASS_PANE ' ' null\n") && gui.contains("  26 GRAY_STAINED_GLASS_PANE"));
        assertFalse(gui.contains("BLACK"));
        assertTrue(gui.endsWith("  4 COMPASS '§eSel' [§7L]\n"));
    }

    @Test
    void placeholdersAreExpandedOnlyWithPlaceholderApi() throws Exception {
        assertTrue(start(null).contains("[ServerGUI] INFO: PlaceholderAPI not found. Dynamic placeholders disabled.\n"));
        assertTrue(run("join p1", "show p1").contains("Welcome, %player_name%]"));
        assertTrue(start(null, "PlaceholderAPI").contains("[ServerGUI] INFO: PlaceholderAPI found! Dynamic placeholders enabled.\n"));
    }

    @Test
    void placeholdersAreExpandedForEachPlayer() throws Exception {
        start("gui: {title: 'On %server_online%', size: 9}\nselector: {name: 'Sel %server_online%', lore: ['Hi %player_name%']}\n"
                + "items: {a: {slot: 0, name: '%player_name% %server_online%', lore: ['%player_name%'], command: 'message: %player_name%'}}\n"
                + "decoration: {use-pattern: true, pattern: [' x'], pattern-items: {p: {name: 'P%server_online%'}}}\n", "PlaceholderAPI");
        // %1$s is the player and %2$s the online count. The title and selector name show 0, the
        // count before anyone joined, while item and pattern text show the count at opening.
        String expanded = "On 0 (9 slots)\n  0 STONE '%1$s %2$s' [%1$s]\n  1 GRAY_STAINED_GLASS_PANE 'P%2$s' null\n"
                + "Inventory (36 slots)\n  0 COMPASS 'Sel 0' [Hi %1$s]\n";
        assertTrue(run("join p1", "use p1 0", "show p1").endsWith(expanded.formatted("p1", 1)));
        assertTrue(run("join p2", "use p2 0", "show p2").endsWith(expanded.formatted("p2", 2)));
        assertTrue(run("click p2 0").startsWith("to p2: p2\n"));
    }

    @Test
    void autoRefreshRebuildsTheItemsEveryIntervalWithOneTimer() throws Exception {
        start(null, "PlaceholderAPI");
        String before = run("join p1", "tick 599", "use p1 0", "show p1");
        // Nothing runs by tick 599; the first run comes at tick 600.
        assertTrue(before.contains("tick 599, 0 task runs\n") && before.contains("Players online: 1]"), before);
        String after = run("tick 1", "use p1 0", "show p1");
        assertTrue(after.contains("tick 600, 1 task runs\n") && after.contains("Players online: 1]"), after);
        // Another 600 ticks after a reload give one run, so the reload left a single timer.
        assertTrue(run("servergui reload", "tick 600").endsWith("tick 1200, 1 task runs\n"));
        server.stop();
        // The stub's stop only calls onDisable, so the tasks are gone through the plug-in's own
        // shutdown.
        assertTrue(server.tasks.isEmpty());
        String shipped = Files.readString(plugins.resolve("ServerGUI/config.yml"));
        // Turning off the enabled flag just before interval leaves no timer scheduled.
        write(shipped.replace("enabled: true\n  interval", "enabled: false\n  interval"));
        assertTrue(start(null, "PlaceholderAPI").endsWith("has been enabled!\n") && server.tasks.isEmpty());
        write(shipped);
        // Without PlaceholderAPI no timer is scheduled, even when auto refresh is enabled.
        assertTrue(start(null).endsWith("has been enabled!\n") && server.tasks.isEmpty());
    }
}
