// Stand-in for PlaceholderAPI: expands %player_name% and %server_online%.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    public static String setPlaceholders(Player player, String text) {
        if (player != null) text = text.replace("%player_name%", player.getName());
        return text.replace("%server_online%", String.valueOf(Bukkit.server.players.size()));
    }
}
