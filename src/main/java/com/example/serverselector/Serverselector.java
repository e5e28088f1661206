/*
 * Builds a chest-style server selector menu from the plugin config, gives players a selector item,
 * and runs each slot's configured action when it is clicked: a console command, a BungeeCord
 * server connect, a chat message or a player command. onEnable registers the outgoing BungeeCord
 * channel and detects PlaceholderAPI, then calls loadGUI. loadGUI reloads the config and rebuilds
 * the shared state in order: the inventory, the slot-to-action map, the occupied-slot set, the
 * selector template and the decoration, and it then restarts the optional refresh timer. The event
 * handlers recognise the menu only by its view title and the selector only by its display name.
 * With PlaceholderAPI present, each opening copies the shared inventory and expands placeholders
 * for that player; without it, every player opens the shared inventory itself.
 */
package com.example.serverselector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Serverselector extends JavaPlugin implements Listener {

    /**
     * Shared menu inventory, replaced by every loadGUI. When PlaceholderAPI is present it is only
     * a template that is copied for each viewer; otherwise players open this exact instance.
     */
    private Inventory gui;
    /**
     * Keyed by GUI slot index. Only entries under "items" get a key, so clicks on decoration slots
     * run nothing. If two items name the same slot, the later key overwrites both the item and its
     * command.
     */
    private Map<Integer, String> commandMap = new HashMap<>();
    /**
     * Colour-translated title that is also the only test the click and drag handlers use, so any
     * open view with exactly this title is treated as the menu.
     */
    private String guiTitle;
    /**
     * Read from gui.size (default 27) and passed to Bukkit.createInventory, which requires a
     * multiple of 9. The pattern and edge logic also assume rows of 9.
     */
    private int guiSize;
    /**
     * Template for the item handed out on join; each player gets a clone. Its display name is the
     * only property used to recognise it later.
     */
    private ItemStack selectorItem;
    /**
     * Slots taken by configured items. fillEmptySlots leaves them alone and updateGUIItems
     * rewrites only these.
     */
    private Set<Integer> usedSlots = new HashSet<>();
    /**
     * Set once in onEnable before loadGUI runs, and checked before every PlaceholderAPI call.
     */
    private boolean placeholderAPIEnabled = false;
    /**
     * At most one refresh timer is live. loadGUI, startUpdateTask and onDisable each cancel the
     * previous one.
     */
    private BukkitRunnable updateTask;

    /**
     * The order matters: the PlaceholderAPI flag must be set before loadGUI, because loadGUI and
     * startUpdateTask both read it. The channel must also be registered before connectToServer can
     * send on it.
     */
    @Override
    public void onEnable() {
        // Register the BungeeCord channel
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        // Check if PlaceholderAPI is available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderAPIEnabled = true;
            getLogger().info("PlaceholderAPI found! Dynamic placeholders enabled.");
        } else {
            getLogger().info("PlaceholderAPI not found. Dynamic placeholders disabled.");
        }

        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Load the GUI from config
        loadGUI();

        // Register events
        getServer().getPluginManager().registerEvents(this, this);

        // Register command
        getCommand("servergui").setExecutor(new ServerGUICommand());

        // Start auto-refresh task if enabled
        startUpdateTask();

        getLogger().info("ServerGUI has been enabled!");
    }

    @Override
    public void onDisable() {
        // Stops the refresh timer so it does not keep touching the inventory after the plugin is
        // disabled.
        if (updateTask != null) {
            updateTask.cancel();
        }
        getLogger().info("ServerGUI has been disabled!");
    }

    // Start a task to periodically update items with placeholders
    private void startUpdateTask() {
        // Without PlaceholderAPI no timer starts, even if auto-refresh.enabled is true, because
        // the refresh only serves placeholder-bearing items.
        if (placeholderAPIEnabled && getConfig().getBoolean("auto-refresh.enabled", false)) {
            // Never leave a previous timer running alongside the new one
            if (updateTask != null) {
                updateTask.cancel();
            }

            // Seconds to ticks at 20 ticks per second. For example, the default 30 gives 600
            // ticks, and the log line divides back to 30.
            int interval = getConfig().getInt("auto-refresh.interval", 30) * 20; // Convert to ticks

            updateTask = new BukkitRunnable() {
                @Override
                public void run() {
                    updateGUIItems();
                }
            };

            // The first run waits one full interval and then repeats every interval. runTaskTimer
            // schedules on the main server thread, so the inventory is touched there.
            updateTask.runTaskTimer(this, interval, interval);
            getLogger().info("Auto-refresh enabled with " + (interval/20) + " second interval");
        }
    }

    // Rebuild the configured items in the GUI from the config
    private void updateGUIItems() {
        // Does not call reloadConfig, so it rebuilds from the config read by the last loadGUI.
        // Names and lore are only colour-translated here, and commandMap is left unchanged.
        FileConfiguration config = getConfig();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");

        if (itemsSection == null) return;

        for (String key : itemsSection.getKeys(false)) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);

            if (itemSection == null) continue;

            // Slot defaults to 0. The usedSlots check below keeps the timer from overwriting
            // decoration in slots that were not registered at load time.
            int slot = itemSection.getInt("slot", 0);

            // Skip slots that weren't registered when the GUI was loaded
            if (!usedSlots.contains(slot)) continue;

            // Get item details
            String material = itemSection.getString("material", "STONE");
            String name = itemSection.getString("name", "Server");
            List<String> lore = itemSection.getStringList("lore");

            // Create item
            ItemStack item;
            try {
                // An unknown material falls back to STONE without a log line; loadGUIItems already
                // logged the same name at load.
                item = new ItemStack(Material.valueOf(material.toUpperCase()));
            } catch (IllegalArgumentException e) {
                item = new ItemStack(Material.STONE);
            }

            ItemMeta meta = item.getItemMeta();

            // Placeholders are expanded for each viewer in openGUIForPlayer
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));

            List<String> processedLore = new ArrayList<>();
            for (String loreLine : lore) {
                processedLore.add(ChatColor.translateAlternateColorCodes('&', loreLine));
            }
            meta.setLore(processedLore);

            item.setItemMeta(meta);

            // Update the item in the GUI
            gui.setItem(slot, item);
        }
    }

    /**
     * Called from onEnable and from the reload subcommand. The inventory must exist before items
     * are placed, and the map and set must be cleared before loadGUIItems refills them.
     * loadGUIItems must run before fillEmptySlots, which skips usedSlots.
     */
    private void loadGUI() {
        // Cancel existing task if running
        if (updateTask != null) {
            // If auto-refresh has since been disabled, startUpdateTask will not cancel anything,
            // so this is the call that stops the old timer.
            updateTask.cancel();
        }

        // Reload config
        reloadConfig();

        FileConfiguration config = getConfig();

        // Get basic GUI settings
        String rawTitle = config.getString("gui.title", "Server Selector");

        // Apply PlaceholderAPI if available
        if (placeholderAPIEnabled) {
            // Expanded once per load with no player, so only placeholders that need no player can
            // resolve in the title. The result becomes the fixed guiTitle.
            rawTitle = PlaceholderAPI.setPlaceholders(null, rawTitle);
        }

        guiTitle = ChatColor.translateAlternateColorCodes('&', rawTitle);
        // The size is read before the inventory is built and before both fill loops, which iterate
        // 0 to guiSize-1.
        guiSize = config.getInt("gui.size", 27);

        // Create new inventory
        gui = Bukkit.createInventory(null, guiSize, guiTitle);

        // Clear previous command map and used slots
        commandMap.clear();
        usedSlots.clear();

        // Load selector item settings
        loadSelectorItem();

        // Add items from config
        loadGUIItems();

        // Fill remaining slots with decoration items
        fillEmptySlots();

        // Start the update task for dynamic placeholders
        startUpdateTask();
    }

    /**
     * The name is placeholder-expanded at load without a player. The lore is only
     * colour-translated; player expansion of both happens in onPlayerJoin.
     */
    private void loadSelectorItem() {
        FileConfiguration config = getConfig();

        String selectorMaterial = config.getString("selector.material", "COMPASS");
        String selectorName = config.getString("selector.name", "&6Server Selector");
        List<String> selectorLore = config.getStringList("selector.lore");

        // Apply placeholders if available
        if (placeholderAPIEnabled) {
            // The click and interact handlers compare items against this template name. A player's
            // copy therefore matches only while the per-player expansion on join leaves the name
            // unchanged.
            selectorName = PlaceholderAPI.setPlaceholders(null, selectorName);
        }

        // Lore placeholders are expanded for each player on join
        List<String> coloredLore = new ArrayList<>();
        for (String loreLine : selectorLore) {
            coloredLore.add(ChatColor.translateAlternateColorCodes('&', loreLine));
        }

        // Both branches build the same meta. The catch only swaps in COMPASS for an unknown
        // material name and logs it.
        try {
            selectorItem = new ItemStack(Material.valueOf(selectorMaterial.toUpperCase()));
            ItemMeta selectorMeta = selectorItem.getItemMeta();
            selectorMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', selectorName));
            selectorMeta.setLore(coloredLore);
            selectorItem.setItemMeta(selectorMeta);
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid material for selector item: " + selectorMaterial);
            selectorItem = new ItemStack(Material.COMPASS);
            ItemMeta fallbackMeta = selectorItem.getItemMeta();
            fallbackMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', selectorName));
            fallbackMeta.setLore(coloredLore);
            selectorItem.setItemMeta(fallbackMeta);
        }
    }

    /**
     * Each key under "items" yields one menu item. Its slot defaults to 0 and its command to an
     * empty string, which executeCommand ignores, so an item without a command is only decoration
     * that cannot be dragged.
     */
    private void loadGUIItems() {
        FileConfiguration config = getConfig();
        ConfigurationSection itemsSection = config.getConfigurationSection("items");

        if (itemsSection == null) return;

        for (String key : itemsSection.getKeys(false)) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);

            if (itemSection == null) continue;

            int slot = itemSection.getInt("slot", 0);
            String material = itemSection.getString("material", "STONE");
            String name = itemSection.getString("name", "Server");
            List<String> lore = itemSection.getStringList("lore");
            // The command text may start with console:, server:, message: or none; anything else
            // runs as a player command. See executeCommand.
            String command = itemSection.getString("command", "");

            ItemStack item;
            try {
                item = new ItemStack(Material.valueOf(material.toUpperCase()));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid material for item " + key + ": " + material);
                item = new ItemStack(Material.STONE);
            }

            ItemMeta meta = item.getItemMeta();

            // Placeholders are expanded for each viewer in openGUIForPlayer
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));

            List<String> coloredItemLore = new ArrayList<>();
            for (String loreLine : lore) {
                coloredItemLore.add(ChatColor.translateAlternateColorCodes('&', loreLine));
            }
            meta.setLore(coloredItemLore);

            item.setItemMeta(meta);

            gui.setItem(slot, item);
            // Registered together with the item so that a click on this raw slot finds its action.
            commandMap.put(slot, command);
            usedSlots.add(slot);
        }
    }

    /**
     * Chooses one of three fills for the slots not in usedSlots: a character pattern, an
     * edge/inner pane fill, or nothing at all.
     */
    private void fillEmptySlots() {
        FileConfiguration config = getConfig();
        ConfigurationSection decorationSection = config.getConfigurationSection("decoration");

        boolean usePattern = false;
        List<String> pattern = new ArrayList<>();

        // Decoration counts as enabled when the section has no "enabled" key, and "enabled: false"
        // leaves the free slots empty; with no section at all the plain two-colour fill is used.
        if (decorationSection != null && decorationSection.getBoolean("enabled", true)) {
            usePattern = decorationSection.getBoolean("use-pattern", false);
            pattern = decorationSection.getStringList("pattern");
        } else if (decorationSection != null) {
            return;
        }

        // Pattern mode needs both use-pattern true and a non-empty pattern list. Otherwise the
        // pane branch below runs, even when the section exists.
        if (usePattern && !pattern.isEmpty()) {
            // Use custom pattern
            List<ItemStack> decorationItems = new ArrayList<>();

            // Load pattern item details
            ConfigurationSection patternItemsSection = decorationSection.getConfigurationSection("pattern-items");
            // decorationSection cannot be null here, because usePattern is set only inside the
            // non-null branch above.
            if (patternItemsSection != null) {
                // Indices come from the position in getKeys, not from the key text. The first key
                // is '1' and the second is '2', even if the first key is named "5".
                for (String key : patternItemsSection.getKeys(false)) {
                    String material = patternItemsSection.getString(key + ".material", "GRAY_STAINED_GLASS_PANE");
                    String name = patternItemsSection.getString(key + ".name", " ");

                    ItemStack item;
                    try {
                        item = new ItemStack(Material.valueOf(material.toUpperCase()));
                    } catch (IllegalArgumentException e) {
                        item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                    }

                    ItemMeta meta = item.getItemMeta();
                    // Placeholders are expanded for each viewer in openGUIForPlayer
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                    item.setItemMeta(meta);
                    decorationItems.add(item);
                }
            }

            // Default decorative item if none specified
            if (decorationItems.isEmpty()) {
                ItemStack defaultPane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = defaultPane.getItemMeta();
                meta.setDisplayName(" ");
                defaultPane.setItemMeta(meta);
                decorationItems.add(defaultPane);
            }

            // A shared rotation counter, advanced only when a pattern character has no matching
            // item.
            int itemIndex = 0;
            for (int i = 0; i < guiSize; i++) {
                if (!usedSlots.contains(i)) {
                    // Check what character is at this position in the pattern
                    char patternChar = getPatternCharForSlot(i, pattern);

                    if (patternChar != ' ') {
                        // '1' gives 0 and '3' gives 2. With two items, '3', '0' (giving -1) or a
                        // letter such as 'X' (giving 39) falls into the rotation branch, which
                        // takes the item at itemIndex % 2.
                        int itemId = patternChar - '1'; // Convert char to item index ('1' -> 0, '2' -> 1, etc.)
                        if (itemId >= 0 && itemId < decorationItems.size()) {
                            gui.setItem(i, decorationItems.get(itemId));
                        } else {
                            // Use default rotation if item not found
                            gui.setItem(i, decorationItems.get(itemIndex % decorationItems.size()));
                            itemIndex++;
                        }
                    } else {
                        // Empty slot
                        gui.setItem(i, null);
                    }
                }
            }
        } else {
            // Default: glass panes in two colors
            Material[] glassPanes = {
                    Material.GRAY_STAINED_GLASS_PANE,
                    Material.BLACK_STAINED_GLASS_PANE
            };

            // With no decoration section this is false, so every free slot gets the gray pane. The
            // two colours appear only when a section exists and alternate-colors is not false.
            boolean alternateColors = decorationSection != null &&
                    decorationSection.getBoolean("alternate-colors", true);

            for (int i = 0; i < guiSize; i++) {
                if (!usedSlots.contains(i)) {
                    ItemStack pane;
                    if (alternateColors) {
                        // Edge slots get the first color, inner slots the second
                        boolean isEdge = i < 9 || i >= guiSize - 9 || i % 9 == 0 || i % 9 == 8;
                        pane = new ItemStack(isEdge ? glassPanes[0] : glassPanes[1]);
                    } else {
                        // Just use one color for all empty slots
                        pane = new ItemStack(glassPanes[0]);
                    }

                    ItemMeta meta = pane.getItemMeta();
                    meta.setDisplayName(" ");
                    pane.setItemMeta(meta);
                    gui.setItem(i, pane);
                }
            }
        }
    }

    /**
     * Maps a slot to its row string and column. For example, slot 13 gives row 1, column 4, so the
     * result is pattern.get(1).charAt(4). Rows or columns beyond the pattern return a space.
     */
    private char getPatternCharForSlot(int slot, List<String> pattern) {
        int row = slot / 9;
        int col = slot % 9;

        if (row < pattern.size()) {
            String rowPattern = pattern.get(row);
            if (col < rowPattern.length()) {
                return rowPattern.charAt(col);
            }
        }
        return ' '; // Default to empty slot
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Gives the item on the first join, or on every join when give-on-every-join is true. It
        // overwrites whatever is in selector.slot (default 0).
        Player player = event.getPlayer();

        // Give the selector item based on config
        if (!player.hasPlayedBefore() || getConfig().getBoolean("give-on-every-join", false)) {
            // Clone the selector item so we can customize it with player-specific placeholders
            ItemStack playerSelectorItem = updateItemWithPlayerPlaceholders(selectorItem.clone(), player);
            player.getInventory().setItem(getConfig().getInt("selector.slot", 0), playerSelectorItem);
        }
    }

    // Update item with player-specific placeholders
    private ItemStack updateItemWithPlayerPlaceholders(ItemStack item, Player player) {
        // Returns the given item untouched when there is nothing to expand. Callers pass a clone,
        // so the template and the shared inventory are never edited.
        if (!placeholderAPIEnabled || item == null || !item.hasItemMeta()) {
            return item;
        }

        ItemMeta meta = item.getItemMeta();

        // Update display name with player placeholders
        if (meta.hasDisplayName()) {
            // The stored name is already colour-translated, and placeholders are now resolved for
            // this player.
            String newName = PlaceholderAPI.setPlaceholders(player, meta.getDisplayName());
            meta.setDisplayName(newName);
        }

        // Update lore with player placeholders
        if (meta.hasLore()) {
            List<String> newLore = new ArrayList<>();
            for (String loreLine : meta.getLore()) {
                newLore.add(PlaceholderAPI.setPlaceholders(player, loreLine));
            }
            meta.setLore(newLore);
        }

        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every click in the menu view is cancelled, including clicks in the player's own
        // inventory below it, so nothing can be taken out or put in.
        if (event.getView().getTitle().equals(guiTitle)) {
            event.setCancelled(true);

            // An empty slot has no item and triggers no action.
            if (event.getCurrentItem() == null) return;

            Player player = (Player) event.getWhoClicked();
            // Raw slots below the GUI size belong to the GUI, not the player's inventory
            int slot = event.getRawSlot();

            // The inventory is closed first, and then the action runs.
            if (commandMap.containsKey(slot)) {
                String command = commandMap.get(slot);
                player.closeInventory();
                executeCommand(player, command);
            }
        }
        // Prevent moving the server selector item if option is enabled
        else if (event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta() &&
                event.getCurrentItem().getItemMeta().hasDisplayName() && selectorItem != null &&
                selectorItem.hasItemMeta() && event.getCurrentItem().getItemMeta().getDisplayName().equals(selectorItem.getItemMeta().getDisplayName())) {

            // With lock-selector-item set to false, the selector can be moved freely and clicking
            // it in an inventory does not open the menu.
            if (getConfig().getBoolean("lock-selector-item", true)) {
                event.setCancelled(true);
                // Open the GUI when the selector is clicked
                Player player = (Player) event.getWhoClicked();
                openGUIForPlayer(player);
            }
        }
    }

    // Open GUI for player with player-specific placeholders
    private void openGUIForPlayer(Player player) {
        // Each opening builds a fresh inventory with the same size and title, so the title check
        // in the handlers still recognises it. Decoration names also pass through placeholder
        // expansion.
        if (placeholderAPIEnabled) {
            // Create a copy of the GUI with player-specific placeholders
            Inventory playerGUI = Bukkit.createInventory(null, guiSize, guiTitle);

            for (int i = 0; i < guiSize; i++) {
                ItemStack item = gui.getItem(i);
                if (item != null) {
                    ItemStack playerItem = updateItemWithPlayerPlaceholders(item.clone(), player);
                    playerGUI.setItem(i, playerItem);
                }
            }

            player.openInventory(playerGUI);
        } else {
            // Without PlaceholderAPI all viewers share one inventory, and clicks are cancelled
            // anyway.
            player.openInventory(gui);
        }
    }

    /**
     * Placeholders are expanded before the prefix test, so a placeholder can supply the prefix.
     * "console:" and "message:" are 8 characters and "server:" is 7. For example, "server: lobby"
     * becomes substring " lobby" and then "lobby". %player% is replaced only for console and
     * player commands.
     */
    private void executeCommand(Player player, String command) {
        if (command == null || command.isEmpty()) return;

        // Apply placeholders to the command if PlaceholderAPI is available
        String processedCommand = command;
        if (placeholderAPIEnabled) {
            processedCommand = PlaceholderAPI.setPlaceholders(player, processedCommand);
        }

        if (processedCommand.startsWith("console:")) {
            String consoleCommand = processedCommand.substring(8).trim();
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCommand.replace("%player%", player.getName()));
        } else if (processedCommand.startsWith("server:")) {
            String serverName = processedCommand.substring(7).trim();
            try {
                // The connect message is sent as soon as the request goes out; nothing waits for
                // the proxy. The catch covers runtime exceptions, since connectToServer handles
                // its own IOException.
                connectToServer(player, serverName);
                player.sendMessage(ChatColor.GREEN + "Connecting to " + serverName + "...");
            } catch (Exception e) {
                player.sendMessage(ChatColor.RED + "Failed to connect to " + serverName);
                getLogger().warning("Failed to connect player " + player.getName() + " to server " + serverName);
                e.printStackTrace();
            }
        } else if (processedCommand.startsWith("message:")) {
            String message = processedCommand.substring(8).trim();
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        } else if (!processedCommand.startsWith("none")) {
            // Any text starting with "none", such as "none" or "nonexistent", does nothing.
            player.performCommand(processedCommand.replace("%player%", player.getName()));
        }
    }

    /**
     * Builds the BungeeCord plugin message, a UTF "Connect" subchannel followed by the target
     * server name, and sends it over the player's own connection on the channel registered in
     * onEnable.
     */
    private void connectToServer(Player player, String server) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);

        try {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            e.printStackTrace();
        }

        player.sendPluginMessage(this, "BungeeCord", b.toByteArray());
    }

    /**
     * Only right-clicks in air or on a block open the menu. The item is matched by display name
     * alone, so any item renamed to the same name works too.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Check if the player right-clicked with the server selector item
        if ((event.getAction() == Action.RIGHT_CLICK_AIR ||
                event.getAction() == Action.RIGHT_CLICK_BLOCK) &&
                item != null &&
                item.hasItemMeta() &&
                item.getItemMeta().hasDisplayName() &&
                selectorItem != null &&
                selectorItem.hasItemMeta() &&
                item.getItemMeta().getDisplayName().equals(selectorItem.getItemMeta().getDisplayName())) {

            // Cancelled so that the held item's normal use does not also happen.
            event.setCancelled(true);
            openGUIForPlayer(player);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Prevent dragging items in the GUI
        if (event.getView().getTitle().equals(guiTitle)) {
            // A drag can spread items over several slots without a single click event, so it is
            // cancelled separately.
            event.setCancelled(true);
        }
    }

    /**
     * The reload subcommand needs servergui.reload and works from any sender. Any other arguments,
     * or none, open the menu for a player. The console gets false, which makes Bukkit show the
     * command usage.
     */
    private class ServerGUICommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (sender.hasPermission("servergui.reload")) {
                    // Replaces the shared inventory and restarts the timer. Copies that are
                    // already open keep their old items until they are reopened.
                    loadGUI();
                    sender.sendMessage(ChatColor.GREEN + "ServerGUI configuration reloaded!");
                } else {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to reload the configuration.");
                }
                return true;
            }

            if (sender instanceof Player) {
                Player player = (Player) sender;
                openGUIForPlayer(player);
            } else {
                sender.sendMessage("This command can only be used by players.");
                return false;
            }
            return true;
        }
    }
}
