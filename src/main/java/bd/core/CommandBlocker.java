package bd.core;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;

/**
 * Blocks a configurable list of commands for regular players.
 *
 * When a player runs a blocked command the event is cancelled before the
 * command is dispatched, and the configured message (by default an
 * "Unknown command..." line) is sent in red instead.
 *
 * The blocked commands are also stripped from the command list sent to the
 * client ({@link PlayerCommandSendEvent}), so they don't show up in Tab-complete.
 *
 * Bypass: players with the {@code coreauth.cmdbypass} permission, OPs when
 * {@code blocked-commands.allow-ops} is true, and everyone when
 * {@code blocked-commands.enabled} is false.
 */
public class CommandBlocker implements Listener {

    private final CorePlugin plugin;

    public CommandBlocker(CorePlugin plugin) {
        this.plugin = plugin;
    }

    /** True if this player is exempt from the blocked-command restriction. */
    private boolean exempt(Player p) {
        FileConfiguration c = plugin.getConfig();
        if (!c.getBoolean("blocked-commands.enabled", true)) return true;
        if (p.hasPermission("coreauth.cmdbypass")) return true;
        // OPs are exempt only when allow-ops is true; the default is false.
        return p.isOp() && c.getBoolean("blocked-commands.allow-ops", false);
    }

    /** Normalised list of blocked base commands (lowercase, no leading '/'). */
    private Set<String> blocked() {
        Set<String> set = new HashSet<>();
        // The list is re-read from config on every call, so config changes apply without
        // re-registering the listener.
        for (String s : plugin.getConfig().getStringList("blocked-commands.list")) {
            if (s == null) continue;
            String t = s.trim().toLowerCase(Locale.ROOT);
            // Only one leading slash is stripped, so "//x" is stored as "/x".
            if (t.startsWith("/")) t = t.substring(1);
            if (!t.isEmpty()) set.add(t);
        }
        return set;
    }

    /**
     * Returns the base (namespace-stripped, lowercase) name of a command token.
     * {@code "minecraft:gamemode"} -> {@code "gamemode"}.
     */
    private String base(String token) {
        // Only the text after the first colon is kept; "a:b:c" becomes "b:c".
        int colon = token.indexOf(':');
        String cmd = (colon >= 0) ? token.substring(colon + 1) : token;
        return cmd.toLowerCase(Locale.ROOT);
    }

    /**
     * LOWEST runs before other priorities, so handlers running later see the event already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        if (exempt(p)) return;

        String msg = e.getMessage(); // e.g. "/gamemode creative"
        // Skips an empty message or a bare "/".
        if (msg.length() < 2) return;

        // Example: "/  GameMode creative" gives "GameMode", and base() lowercases it.
        String first = msg.substring(1).trim().split("\\s+")[0];
        if (first.isEmpty()) return;

        if (blocked().contains(base(first))) {
            e.setCancelled(true); // cancelled before the command is dispatched
            String text = plugin.getConfig().getString(
                    "blocked-commands.message", "Unknown command. Type \"/help\" for help.");
            // A null configured message is sent as an empty red line.
            p.sendMessage(Component.text(text == null ? "" : text, NamedTextColor.RED));
        }
    }

    /**
     * HIGHEST runs after the lower priorities, so commands they add to the list are filtered too.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSend(PlayerCommandSendEvent e) {
        if (exempt(e.getPlayer())) return;
        Set<String> blocked = blocked();
        // Namespaced entries like "minecraft:gamemode" are removed along with the plain name.
        e.getCommands().removeIf(cmd -> blocked.contains(base(cmd)));
    }
}
