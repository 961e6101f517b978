/*
 * Keeps players who are not logged in from acting, and starts each session at join. Every handler
 * asks the auth manager for the login state through held, so once /login or /register succeeds all
 * these checks stop applying with no state kept here. A join first tries to restore the last
 * session and otherwise prompts. A quit is handed to the auth manager.
 */
package bd.core;

import java.util.Locale;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Logs players in again from a live session on join, and holds players who are not logged in. */
public class AuthListener implements Listener {

    private final CorePlugin plugin;

    public AuthListener(CorePlugin plugin) { this.plugin = plugin; }

    private boolean held(Player p) {
        return !plugin.auth().isLoggedIn(p);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Only a true result counts the player as logged in, so only then are the session line and
        // welcome sent; otherwise the prompt tells them to log in or register.
        if (plugin.auth().tryAutoLogin(p)) {
            plugin.msg(p, "Logged in again from your last session.", NamedTextColor.GREEN);
            plugin.sendWelcome(p);
        } else {
            plugin.auth().prompt(p);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) { plugin.auth().handleQuit(e.getPlayer()); }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // Only x, y and z are compared, so a move that changes just yaw or pitch still passes; the
        // destination is null-checked before it is read.
        Location from = e.getFrom(), to = e.getTo();
        // Turning the head is allowed; changing position is not.
        if (held(e.getPlayer()) && to != null
                && (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()))
            e.setCancelled(true);
    }

    @EventHandler
    public void onChat(AsyncChatEvent e) {
        if (!held(e.getPlayer())) return;
        e.setCancelled(true);
        // The line reaches no one, and the prompt is sent again in its place, so each chat line
        // from a held player is answered with the prompt.
        plugin.auth().prompt(e.getPlayer());
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        if (!held(e.getPlayer())) return;
        // Only the first word is checked, lowercased, so "/LOGIN secret1" goes through while
        // "/spawn" is cancelled and answered with the prompt.
        String cmd = e.getMessage().split(" ")[0].toLowerCase(Locale.ROOT);
        if (cmd.equals("/login") || cmd.equals("/register")) return;
        e.setCancelled(true);
        plugin.auth().prompt(e.getPlayer());
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        if (held(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        if (held(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (held(e.getPlayer())) e.setCancelled(true);
    }
}
