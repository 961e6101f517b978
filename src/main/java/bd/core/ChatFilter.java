/*
 * Removes from each public chat message's audience every player who ignores its sender; viewers
 * that are not players stay in the set.
 */
package bd.core;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Keeps public chat from players who ignore the sender. */
public class ChatFilter implements Listener {

    private final CorePlugin plugin;

    public ChatFilter(CorePlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onChat(AsyncChatEvent e) {
        Player sender = e.getPlayer();
        e.viewers().removeIf(v -> v instanceof Player p && plugin.ignores().isBlocked(p, sender));
    }
}
