// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Host;

public final class Bukkit {
    private Bukkit() {}

    /**
     * The plugin manager and the scheduler are the same Host.current object here, unlike Paper,
     * where the server hands out two separate objects.
     */
    public static PluginManager getPluginManager() { return Host.current; }

    public static BukkitScheduler getScheduler() { return Host.current; }

    public static Collection<? extends Player> getOnlinePlayers() { return Host.current.online(); }

    public static Player getPlayer(UUID id) { return Host.current.getPlayer(id); }

    public static Player getPlayerExact(String name) { return Host.current.getPlayerExact(name); }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return Host.current.getOfflinePlayer(id); }

    public static OfflinePlayer getOfflinePlayerIfCached(String name) { return Host.current.find(name); }
}
