// Stand-in for Bukkit's BukkitRunnable, run on the stand-in server's tick clock.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private Server server;
    public long nextTick, period;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        server = plugin.getServer();
        nextTick = server.tick + delay;
        this.period = period;
        server.tasks.add(this);
    }

    /**
     * Unscheduled, this throws NullPointerException; Bukkit throws IllegalStateException.
     */
    public void cancel() { server.tasks.remove(this); }
}
