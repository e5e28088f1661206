// Stand-in for Bukkit's Material: the materials the plug-in and its config.yml name.
package org.bukkit;

public enum Material {
    STONE, COMPASS, CLOCK, GRASS_BLOCK, CHEST, BOOK, ENDER_PEARL, DIAMOND_SWORD, BARRIER,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE
}
