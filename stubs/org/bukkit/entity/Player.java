// Stand-in for a Bukkit player: messages and proxy messages are kept and printed by the server.
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    public boolean op, playedBefore;
    public final Inventory inventory = new Inventory(36, "Inventory");
    public Inventory view;
    public final List<String> messages = new ArrayList<>(), proxyMessages = new ArrayList<>();

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    /**
     * Only ops hold any permission; Bukkit also grants non-ops the permissions whose default is
     * true.
     */
    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(String message) {
        messages.add(message);
        server.print("to " + name + ": " + message);
    }

    public boolean hasPlayedBefore() { return playedBefore; }

    public Inventory getInventory() { return inventory; }

    /**
     * Fires no InventoryOpenEvent and no close of the previous view, as Bukkit does.
     */
    public void openInventory(Inventory inventory) { view = inventory; }

    public void closeInventory() { view = null; }

    public boolean performCommand(String line) { return server.dispatch(this, line); }

    public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] data) {
        if (!server.channels.contains(channel)) throw new IllegalArgumentException("Channel not registered: " + channel);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        List<String> strings = new ArrayList<>();
        try {
            while (in.available() > 0) strings.add(in.readUTF());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        proxyMessages.add(String.join(" ", strings));
        server.print("proxy from " + name + " on " + channel + ": " + String.join(" ", strings));
    }
}
