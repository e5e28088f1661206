// Stand-in for PlaceholderAPI: expands %player_name% (blank with no player) and %server_online%.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    public static String setPlaceholders(Player player, String text) {
        text = text.replace("%player_name%", player != null ? player.getName() : "");
        return text.replace("%server_online%", String.valueOf(Bukkit.server.players.size()));
    }
}
