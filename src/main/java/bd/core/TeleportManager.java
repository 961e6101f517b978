package bd.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/** Teleports that /back can undo, pending /tpa requests, and /rtp. */
public class TeleportManager implements Listener {

    /** A request from one player, kept under the receiving player's id until it expires. */
    public record Request(UUID from, boolean here, long expiresAt) {}

    private static final int RTP_TRIES = 10;

    private final CorePlugin plugin;
    private final Map<UUID, Request> requests = new HashMap<>();
    private final Map<UUID, Location> back = new HashMap<>();
    private final Random random = new Random();

    public TeleportManager(CorePlugin plugin) { this.plugin = plugin; }

    /** Replaces any request the target already has. */
    public void putRequest(UUID target, Request request) {
        requests.put(target, request);
    }

    /** Removes the target's request; null when there is none or it has expired. */
    public Request takeRequest(UUID target) {
        Request r = requests.remove(target);
        return r == null || System.currentTimeMillis() > r.expiresAt() ? null : r;
    }

    public Location getBack(UUID id) {
        return back.get(id);
    }

    public void teleport(Player p, Location to, String label) {
        back.put(p.getUniqueId(), p.getLocation());
        p.teleport(to);
        plugin.msg(p, "Teleported to " + label + ".", NamedTextColor.GREEN);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        back.put(e.getEntity().getUniqueId(), e.getEntity().getLocation());
    }

    /** Stands the player on the highest block at a random spot within the radius of the spawn. */
    public void rtp(Player p) {
        int radius = plugin.getConfig().getInt("teleport.rtp-radius", 1000);
        Location spawn = p.getWorld().getSpawnLocation();
        for (int i = 0; i < RTP_TRIES; i++) {
            int x = (int) Math.floor(spawn.getX()) + random.nextInt(-radius, radius + 1);
            int z = (int) Math.floor(spawn.getZ()) + random.nextInt(-radius, radius + 1);
            Block top = p.getWorld().getHighestBlockAt(x, z);
            if (top.getType() == Material.WATER || top.getType() == Material.LAVA) continue;
            teleport(p, top.getLocation().add(0.5, 1, 0.5), "a random location");
            return;
        }
        plugin.msg(p, "Could not find a safe place. Try again.", NamedTextColor.RED);
    }
}
