// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names, delivers its events, runs
// its commands and timers, and takes console lines (see README.md). It is also the plug-in manager
// and the messenger.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final List<String> otherPlugins;
    private final List<Listener> listeners = new ArrayList<>();
    private JavaPlugin plugin;
    public final Map<String, Player> players = new HashMap<>();
    public final Map<String, Command> commands = new HashMap<>();
    public final Set<String> channels = new HashSet<>();
    public final List<BukkitRunnable> tasks = new ArrayList<>();
    public long tick;
    public final CommandSender console = new CommandSender() {
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { print(message); }
    };

    /** otherPlugins: names of the plug-ins present beside this one, such as PlaceholderAPI. */
    public Server(PrintStream out, String... otherPlugins) {
        this.out = out;
        this.otherPlugins = Arrays.asList(otherPlugins);
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8), args);
        server.start(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.console(line);
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public void start(File pluginsFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
        declared.forEach((name, command) -> commands.put(name, new Command(command.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    /**
     * Only calls onDisable, leaving tasks and listeners in place. Bukkit's disabling also cancels
     * the plug-in's tasks and unregisters its listeners.
     */
    public void stop() { plugin.onDisable(); }

    public void print(String line) { out.println(line); }

    public Server getMessenger() { return this; }

    public Server getPluginManager() { return this; }

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) { channels.add(channel); }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Gives the name string for a listed plug-in and null otherwise, not a Plugin object as Bukkit
     * does.
     */
    public Object getPlugin(String name) { return otherPlugins.contains(name) ? name : null; }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        // An unknown command is only logged as issued and still returns true, where Bukkit tells
        // the sender it is unknown and returns false.
        if (command == null) print(sender.getName() + " issued server command: /" + line);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    private void call(Event event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Every public handler whose parameter accepts the event runs in listener order,
                // with none of the priority or ignoreCancelled handling Bukkit has.
                if (!method.isAnnotationPresent(EventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    print("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                }
            }
        }
    }

    private void report(Event event, Player player) {
        call(event);
        print(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled")
                + ", open view: " + (player.view == null ? "none" : player.view.getTitle()));
    }

    private Player player(String name) {
        if (!players.containsKey(name)) throw new IllegalArgumentException("no player " + name + " has joined");
        return players.get(name);
    }

    /** Runs one console line. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    Player player = players.get(words[1]);
                    if (player == null) players.put(words[1], player = new Player(this, words[1]));
                    else player.playedBefore = true;
                    call(new PlayerJoinEvent(player));
                    print(words[1] + " joined the game");
                }
                case "use" -> {
                    Player player = player(words[1]);
                    Action action = words.length > 3 ? Action.valueOf(words[3]) : Action.RIGHT_CLICK_AIR;
                    report(new PlayerInteractEvent(player, player.inventory.getItem(Integer.parseInt(words[2])), action), player);
                }
                case "click" -> {
                    Player player = player(words[1]);
                    Inventory top = player.view;
                    int raw = Integer.parseInt(words[2]);
                    // Raw slots past the top inventory map straight to player slots (raw minus top
                    // size), and with no view raw equals the slot. Bukkit's views put the hotbar
                    // after the 27 main slots and, in a player's own view, crafting and armour
                    // slots first.
                    ItemStack item = top != null && raw < top.getSize() ? top.getItem(raw)
                            : player.inventory.getItem(top == null ? raw : raw - top.getSize());
                    report(new InventoryClickEvent(top == null ? player.inventory : top, player, raw, item), player);
                }
                case "drag" -> {
                    Player player = player(words[1]);
                    report(new InventoryDragEvent(player.view == null ? player.inventory : player.view), player);
                }
                case "sudo" -> dispatch(player(words[1]), line.trim().split("\\s+", 3)[2]);
                case "op" -> player(words[1]).op = true;
                case "tick" -> {
                    int ran = 0;
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        tick++;
                        for (BukkitRunnable task : new ArrayList<>(tasks)) {
                            if (!tasks.contains(task) || task.nextTick > tick) continue;
                            task.nextTick += task.period;
                            task.run();
                            ran++;
                        }
                    }
                    print("tick " + tick + ", " + ran + " task runs");
                }
                case "show" -> {
                    Player player = player(words[1]);
                    for (Inventory inventory : player.view == null ? List.of(player.inventory) : List.of(player.view, player.inventory)) {
                        print(inventory.getTitle() + " (" + inventory.getSize() + " slots)");
                        for (int slot = 0; slot < inventory.getSize(); slot++) {
                            ItemStack item = inventory.getItem(slot);
                            if (item == null) continue;
                            ItemMeta meta = item.getItemMeta();
                            print("  " + slot + " " + item.getType() + " '" + meta.getDisplayName() + "' " + meta.getLore());
                        }
                    }
                }
                default -> dispatch(console, line);
            }
        } catch (RuntimeException e) {
            print("Error: " + e);
        }
    }
}
