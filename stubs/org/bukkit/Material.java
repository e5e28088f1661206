// Stand-in for Bukkit's Material: the materials the plug-in and its config.yml name.
package org.bukkit;

public enum Material {
    STONE, COMPASS, GRASS_BLOCK, CHEST, BOOK, ENDER_PEARL, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE
}
