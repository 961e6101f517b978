/*
 * Stores each player's ignore list as a string list of ids in the plugin's data and answers
 * whether a receiver ignores a sender. Every query rereads the list, and toggle writes it back and
 * saves at once, so no copy is held here. The protect-ops setting is read when built and again on
 * reloadSettings.
 */
package bd.core;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Whom each player ignores, kept in data.yml under "ignores.<uuid>". */
public class IgnoreManager {

    private final CorePlugin plugin;
    private boolean protectOps;

    public IgnoreManager(CorePlugin plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    public void reloadSettings() {
        protectOps = plugin.getConfig().getBoolean("ignore.protect-ops", true);
    }

    /** True when operators can't be ignored. */
    public boolean protectOps() {
        return protectOps;
    }

    private String path(UUID who) {
        return "ignores." + who;
    }

    public Set<UUID> list(UUID who) {
        Set<UUID> out = new LinkedHashSet<>();
        for (String id : plugin.data().getStringList(path(who))) out.add(UUID.fromString(id));
        return out;
    }

    public boolean isIgnoring(UUID who, UUID target) {
        return list(who).contains(target);
    }

    /** Starts or stops ignoring; true when now ignoring. */
    public boolean toggle(UUID who, UUID target) {
        Set<UUID> ignored = list(who);
        // Set.add returns false when the target is already there, which turns the same call into a
        // removal.
        boolean now = ignored.add(target);
        if (!now) ignored.remove(target);
        List<String> ids = ignored.stream().map(UUID::toString).toList();
        // An empty list is stored as null, which deletes the key rather than leaving an empty
        // entry.
        plugin.data().set(path(who), ids.isEmpty() ? null : ids);
        plugin.save();
        return now;
    }

    /** True when the receiver ignores the sender. */
    public boolean isBlocked(Player receiver, Player sender) {
        return isIgnoring(receiver.getUniqueId(), sender.getUniqueId());
    }
}
