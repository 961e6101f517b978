package bd.core;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

/** Puts a tag before operators' names in the tab list, refreshed every second. */
public class OpTag implements Listener {

    private final CorePlugin plugin;
    private BukkitTask task;

    public OpTag(CorePlugin plugin) { this.plugin = plugin; }

    public void start() {
        // Cancels a running task first, so a reload leaves one. The names are set at once, which
        // also removes the tags when the tag has been switched off.
        stop();
        refresh();
        if (!plugin.getConfig().getBoolean("op-tag.enabled", true)) return;
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::refresh, 20L, 20L);
    }

    public void stop() {
        if (task != null) { task.cancel(); task = null; }
    }

    private void refresh() {
        for (Player p : Bukkit.getOnlinePlayers()) apply(p);
    }

    private void apply(Player p) {
        FileConfiguration c = plugin.getConfig();
        if (c.getBoolean("op-tag.enabled", true) && p.isOp()) {
            NamedTextColor color = plugin.color(c.getString("op-tag.color", "red"), NamedTextColor.RED);
            p.playerListName(Component.text(c.getString("op-tag.text", "[OP] "), color)
                    .append(Component.text(p.getName(), NamedTextColor.WHITE)));
        } else {
            // null gives the plain name back.
            p.playerListName(null);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) { apply(e.getPlayer()); }
}
