// Stand-in for Bukkit's InventoryClickEvent; the view is the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Inventory view;
    private final Player player;
    private final int rawSlot;
    private final ItemStack item;

    public InventoryClickEvent(Inventory view, Player player, int rawSlot, ItemStack item) {
        this.view = view;
        this.player = player;
        this.rawSlot = rawSlot;
        this.item = item;
    }

    /**
     * Gives an Inventory, either the open one or the player's own, not an InventoryView.
     */
    public Inventory getView() { return view; }

    public Player getWhoClicked() { return player; }

    public int getRawSlot() { return rawSlot; }

    public ItemStack getCurrentItem() { return item; }
}
