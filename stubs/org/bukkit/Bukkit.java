// Stand-in for Bukkit's static entry point, backed by the stand-in Server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    public static Server server;

    /**
     * Returns the Server itself, not a separate PluginManager as in Bukkit.
     */
    public static Server getPluginManager() { return server; }

    public static Inventory createInventory(Object holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest size must be a multiple of 9 from 9 to 54, not " + size);
        return new Inventory(size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatch(sender, line); }

    public static CommandSender getConsoleSender() { return server.console; }
}
