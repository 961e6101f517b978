/*
 * Sends one configured announcement to online players on each repeating scheduler run, cycling
 * through the list in order. start schedules broadcast on a timer and stop cancels it. broadcast
 * rereads the config on every run, so edits to the list, color or filter take effect on the next
 * run. build turns each link into clickable text.
 */
package bd.core;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/** Broadcasts configured announcements. URLs are rendered as colored, clickable, underlined links. */
public class Announcer {

    /**
     * A link runs from the scheme to the next whitespace character.
     */
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private final CorePlugin plugin;
    private BukkitTask task;
    /**
     * Grows on every run and is reduced modulo the list size when used, so it stays valid if the
     * list changes length.
     */
    private int index = 0;

    public Announcer(CorePlugin plugin) { this.plugin = plugin; }

    public void start() {
        // Cancelling first keeps a repeated start from leaving two timers running.
        stop();
        FileConfiguration c = plugin.getConfig();
        if (!c.getBoolean("announcements.enabled", true)) return;
        // Seconds become ticks at 20 per second, with at least one second; for example, 0 becomes
        // 20 ticks. The first run waits one full interval.
        long ticks = Math.max(1, c.getInt("announcements.interval-seconds", 20)) * 20L;
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::broadcast, ticks, ticks);
    }

    public void stop() {
        if (task != null) { task.cancel(); task = null; }
    }

    private void broadcast() {
        FileConfiguration c = plugin.getConfig();
        List<String> msgs = c.getStringList("announcements.messages");
        if (msgs.isEmpty()) return;

        String raw = msgs.get(index % msgs.size());
        // Advancing before the blank check makes a blank entry use up its turn instead of stalling
        // the rotation.
        index++;
        if (raw == null || raw.isBlank()) return;

        NamedTextColor color = plugin.color(c.getString("announcements.color", "yellow"), NamedTextColor.YELLOW);
        Component line = build(raw, color);

        boolean onlyLoggedIn = c.getBoolean("announcements.only-logged-in", true);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (onlyLoggedIn && !plugin.auth().isLoggedIn(p)) continue;
            p.sendMessage(line);
        }
    }

    /** Build a component from text where http(s) links become clickable, underlined, aqua links. */
    private Component build(String raw, NamedTextColor color) {
        Component out = Component.empty();
        Matcher m = URL.matcher(raw);
        int last = 0;
        while (m.find()) {
            if (m.start() > last)
                out = out.append(Component.text(raw.substring(last, m.start()), color));
            String url = m.group();
            Component link = Component.text(url, NamedTextColor.AQUA)
                    .decorate(TextDecoration.UNDERLINED)
                    .clickEvent(ClickEvent.openUrl(url));
            out = out.append(link);
            last = m.end();
        }
        if (last < raw.length())
            out = out.append(Component.text(raw.substring(last), color));
        return out;
    }
}
