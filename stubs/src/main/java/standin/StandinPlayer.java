// Stand-in for the Paper server's player (stubs/), not the real one.
package standin;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BoundingBox;

public class StandinPlayer implements Player {
    private final Host host;
    private final String name;
    private final UUID id;
    public InetSocketAddress address;
    public Location location;
    public boolean online, op;
    public GameMode gameMode = GameMode.SURVIVAL;
    public ItemStack hand = new ItemStack(Material.AIR), chestplate;
    public final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    public final Set<String> perms = new HashSet<>();
    public final List<Component> messages = new ArrayList<>();
    /** The tab-list name; null shows the plain name. */
    public Component listName;
    /** Why the player was last kicked. */
    public Component kickedWith;

    StandinPlayer(Host host, String name, UUID id) {
        this.host = host;
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOp() { return op; }
    public boolean hasPermission(String node) { return host.permitted(this, node); }
    public InetSocketAddress getAddress() { return address; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    /**
     * Eye height is fixed at 1.62 here, while a real player's eye height changes when sneaking,
     * swimming or gliding.
     */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public GameMode getGameMode() { return gameMode; }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    /**
     * Only the block at the feet is read, a narrower test than the real isInWater.
     */
    public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
    public boolean isInLava() { return location.getBlock().getType() == Material.LAVA; }
    public boolean isClimbing() { return location.getBlock().getType() == Material.LADDER; }
    /**
     * This and the next five always answer false here, whatever the player does, unlike a real
     * player.
     */
    public boolean isInsideVehicle() { return false; }
    public boolean getAllowFlight() { return false; }
    public boolean isFlying() { return false; }
    public boolean isGliding() { return false; }
    public boolean isRiptiding() { return false; }
    public boolean isSwimming() { return false; }
    public void playerListName(Component name) { listName = name; }

    /** Feet at the location, 0.6 wide and 1.8 high. */
    public BoundingBox getBoundingBox() {
        double x = location.getX(), y = location.getY(), z = location.getZ();
        return new BoundingBox(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public PlayerInventory getInventory() {
        return new PlayerInventory() {
            public ItemStack getItemInMainHand() { return hand; }

            public ItemStack getChestplate() { return chestplate; }
        };
    }

    public void sendMessage(Component message) {
        messages.add(message);
        host.print(name, message);
    }

    public boolean teleport(Location to) {
        PlayerTeleportEvent e = host.call(new PlayerTeleportEvent(this, getLocation(), to.clone()));
        if (e.isCancelled()) return false;
        location = e.getTo().clone();
        return true;
    }

    public void kick(Component message) {
        kickedWith = message;
        host.print(name, Component.text("kicked: ").append(message));
        host.quit(this);
    }
}
