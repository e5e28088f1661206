// Stand-in for Bukkit's InventoryDragEvent; the view is the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends Event {
    private final Inventory view;

    public InventoryDragEvent(Inventory view) { this.view = view; }

    public Inventory getView() { return view; }
}
