package bd.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Detects speed / fly / step / reach / aim hacks and fast block breaking or placing.
 * Allows for Speed, Jump Boost, Slow Falling, Levitation, ice, water, lava, climbing,
 * vehicles, gliding (elytra), riptide (tridents), mace smash, wind charges and pushes/velocity.
 */
public class AntiCheat implements Listener {

    /**
     * Per-player tracking. Times are epoch milliseconds, and a windowStart of 0 means no speed
     * window is open.
     */
    private static final class State {
        long windowStart;     // when the current movement measurement window began
        double windowDist;    // distance travelled in that window

        long lastMove;        // time of the previous move tick
        long graceUntil;      // ignore movement checks until this time
        long lastIce;         // time we were last on an ice block

        Location safe;        // last position we believe was on a real surface
        int airMoves;         // consecutive in-air moves
        double airStartY;     // Y value when we left the ground

        int flags;            // flags during the current escalation window
        long flagWindowStart; // start of the current escalation window
        long lastMsg;         // last time a warning message was sent

        long hitWindowStart;   // hit-rate window
        int hits;
        long breakWindowStart; // fast-break window
        int breaks;
        long placeWindowStart; // fast-place window
        int places;
    }

    private static final Set<Material> ICE = EnumSet.of(Material.ICE, Material.PACKED_ICE,
            Material.BLUE_ICE, Material.FROSTED_ICE);

    // Damage that repeats while a state lasts and pushes nobody.
    private static final Set<EntityDamageEvent.DamageCause> TICK_DAMAGE = EnumSet.of(
            EntityDamageEvent.DamageCause.FIRE_TICK, EntityDamageEvent.DamageCause.POISON,
            EntityDamageEvent.DamageCause.WITHER, EntityDamageEvent.DamageCause.DROWNING,
            EntityDamageEvent.DamageCause.FREEZE, EntityDamageEvent.DamageCause.STARVATION);

    private final CorePlugin plugin;
    private final Map<UUID, State> states = new HashMap<>();

    public AntiCheat(CorePlugin plugin) { this.plugin = plugin; }

    /* -------------------- state helpers -------------------- */

    private State state(Player p) {
        // Created on first use. It is removed on join and quit, so each session starts fresh.
        return states.computeIfAbsent(p.getUniqueId(), k -> new State());
    }

    private void grace(Player p, long ms) {
        State st = state(p);
        // Math.max keeps a longer grace already running. A 4000 ms wind-charge grace followed by
        // 1500 ms of damage grace still ends at the 4000 ms mark.
        st.graceUntil = Math.max(st.graceUntil, System.currentTimeMillis() + ms);
    }

    private void reset(State st, Location l) {
        resetCounters(st, l);
        st.safe = l.clone();
    }

    private void resetCounters(State st, Location l) {
        st.windowStart = 0;
        st.windowDist = 0;
        st.airMoves = 0;
        st.airStartY = l.getY();
    }

    /* -------------------- movement -------------------- */

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent e) {
        FileConfiguration c = plugin.getConfig();
        if (!c.getBoolean("anticheat.enabled", true)) return;

        Player p = e.getPlayer();
        if (!plugin.auth().isLoggedIn(p)) return;

        Location from = e.getFrom(), to = e.getTo();
        // Cross-world moves are ignored. The world mismatch on the anchor forces a reset on the
        // next same-world move.
        if (to == null || from.getWorld() == null || !from.getWorld().equals(to.getWorld())) return;

        double dx = to.getX() - from.getX(), dy = to.getY() - from.getY(), dz = to.getZ() - from.getZ();
        // Rotation-only events don't update lastMove, so looking around while standing still
        // doesn't keep a speed window open.
        if (dx == 0 && dy == 0 && dz == 0) return; // head-only turn

        long now = System.currentTimeMillis();
        State st = state(p);

        // No good anchor yet -> start a clean slate from the pre-move location.
        if (st.safe == null || !from.getWorld().equals(st.safe.getWorld())) reset(st, from);

        // The anchor follows exempt players wherever they are, even in the air. A later setback
        // therefore returns near where the exemption ended.
        if (exempt(p)) { resetCounters(st, to); st.safe = to.clone(); return; }

        // A recent push / velocity / bounce -> trust the move and re-anchor on ground.
        if (now < st.graceUntil) {
            // The air baseline is re-taken on every grace move, so the rise check starts from
            // where the grace ended. The anchor only moves while on the ground.
            resetCounters(st, to);
            if (groundBelow(to)) st.safe = to.clone();
            return;
        }

        // Establish (and refresh) the grace period whenever we land on a bouncy block.
        Material under = to.clone().subtract(0, 0.3, 0).getBlock().getType();
        // Only reached outside grace, so assigning the end time here can't shorten a longer grace.
        if (under == Material.SLIME_BLOCK || Tag.BEDS.isTagged(under))
            st.graceUntil = now + 3000;

        // Track ice for the ice speed multiplier.
        Material beneath = to.clone().subtract(0, 0.5, 0).getBlock().getType();
        if (ICE.contains(beneath)) st.lastIce = now;

        boolean elytra = p.isGliding() && hasElytra(p);
        // Gliding counts vertical distance too, so dives count toward the elytra limit. On foot
        // only horizontal distance counts, so jumps and falls don't inflate speed.
        double stepDist = elytra ? Math.sqrt(dx * dx + dy * dy + dz * dz) : Math.sqrt(dx * dx + dz * dz);

        // ---------------- speed check ----------------
        // Accumulate distance while moves are at most 500 ms apart, then test the AVERAGE
        // speed once the window spans at least a second. Averaging smooths out tick spikes,
        // while sustained speeding still trips it.
        if (st.windowStart != 0 && now - st.lastMove <= 500) {
            st.windowDist += stepDist;
        } else {
            // The step that arrives after a gap of more than 500 ms is dropped rather than
            // counted.
            st.windowStart = now;             // (re)start the window after a stop or a gap
            st.windowDist = 0;
        }
        st.lastMove = now;

        long windowMs = now - st.windowStart;
        // Example: 10 blocks over 1.2 s is 8.33 b/s. The default limit is 8 × 1.12 = 8.96, so this
        // is not flagged.
        if (windowMs >= 1000) {
            double windowSec = windowMs / 1000.0;
            double speed = st.windowDist / windowSec;   // average blocks/sec over the window
            // The window restarts after each evaluation, so every second or so is judged on its
            // own.
            st.windowStart = now;
            st.windowDist = 0;
            // Gliding uses its own limit.
            double limit = elytra ? c.getDouble("anticheat.elytra-max-speed", 60.0)
                    : walkLimit(p, st, now);
            if (speed > limit * c.getDouble("anticheat.speed-tolerance", 1.12)) {
                flag(p, st, String.format(Locale.ROOT, "speed %.1f b/s (max %.0f)", speed, limit));
                setback(e, st, to);
                // Returns because setback already re-anchored to the target. Later checks would
                // measure against a position the player no longer reaches.
                return;
            }
        }

        // ---------------- surface-based checks (skip mid-air for elytra) ----------------
        if (elytra || fluidOrClimb(p, to)) {
            st.airMoves = 0; st.airStartY = to.getY();
            return;
        }

        PotionEffect jump = p.getPotionEffect(PotionEffectType.JUMP_BOOST);

        // Step / instant-climb check: a single move may not rise more than max-step.
        if (c.getBoolean("anticheat.checks.step", true)) {
            double maxStep = c.getDouble("anticheat.max-step", 0.95);
            // Example: Jump Boost II (amplifier 1) raises the default 0.95 to 1.15.
            if (jump != null) maxStep += 0.1 * (jump.getAmplifier() + 1); // Jump Boost steps
            if (dy > maxStep) {
                flag(p, st, String.format(Locale.ROOT, "step/instant climb %.2f blocks (max %.2f)", dy, maxStep));
                setback(e, st, to);
                return;
            }
        }

        // Touching real ground -> reset the air tracker.
        if (groundBelow(to)) {
            st.airMoves = 0;
            st.airStartY = to.getY();
            st.safe = to.clone(); // trusted safe spot
            return;
        }

        // ---------------- mid-air / fly check ----------------
        st.airMoves++;

        double maxRise = c.getDouble("anticheat.max-rise", 1.4); // normal jump + generous buffer
        // Jump Boost raises the ceiling by (amplifier + 1) * 1.1 blocks.
        if (jump != null) maxRise += 1.1 * (jump.getAmplifier() + 1);
        if (to.getY() - st.airStartY > maxRise) {
            flag(p, st, String.format(Locale.ROOT, "rising %.1f blocks in air (max %.1f)", to.getY() - st.airStartY, maxRise));
            setback(e, st, to);
            return;
        }

        int maxAir = c.getInt("anticheat.max-air-ticks", 15);
        double descended = st.airStartY - to.getY();
        // Skipped entirely under Jump Boost. Otherwise the player must have fallen at least 2
        // blocks below take-off height by the 15th consecutive air move.
        if (jump == null && st.airMoves >= maxAir && descended < 2.0) {
            flag(p, st, "hovering / flying");
            setback(e, st, to);
            return;
        }
        // still moving up / falling normally -> allow
    }

    /** Max allowed horizontal walking speed, scaled by Speed potion and ice. */
    private double walkLimit(Player p, State st, long now) {
        FileConfiguration c = plugin.getConfig();
        double limit = c.getDouble("anticheat.walk-max-speed", 8.0);
        PotionEffect speed = p.getPotionEffect(PotionEffectType.SPEED);
        // Example: Speed II (amplifier 1) gives 8 × 1.4 = 11.2 b/s.
        if (speed != null) limit *= 1.0 + 0.2 * (speed.getAmplifier() + 1);
        // The ice bonus lasts 1500 ms after the last ice contact, so sliding off ice isn't
        // flagged. With Speed II the limit becomes 11.2 × 2 = 22.4 b/s.
        if (now - st.lastIce < 1500) limit *= c.getDouble("anticheat.ice-multiplier", 2.0);
        return limit;
    }

    /** True when the player is allowed to move freely / fast without being flagged. */
    private boolean exempt(Player p) {
        GameMode gm = p.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return true;
        if (p.getAllowFlight() || p.isFlying() || p.isInsideVehicle()) return true;
        if (p.isRiptiding()) return true;                         // trident rocket
        if (p.hasPotionEffect(PotionEffectType.LEVITATION)) return true;
        if (p.hasPermission("coreauth.acbypass")) return true;
        return false;
    }

    private boolean hasElytra(Player p) {
        ItemStack chest = p.getInventory().getChestplate();
        return chest != null && chest.getType() == Material.ELYTRA;
    }

    /** Fluids, climbing, Slow Falling, cobwebs and powder snow skip the air checks. */
    private boolean fluidOrClimb(Player p, Location to) {
        if (p.isInWater() || p.isInLava() || p.isSwimming() || p.isClimbing()) return true;
        if (p.hasPotionEffect(PotionEffectType.SLOW_FALLING)) return true;
        Material in = to.getBlock().getType();
        return in == Material.COBWEB || in == Material.POWDER_SNOW;
    }

    /** Fences, walls and gates are taller than a block, so their tops count as ground. */
    private boolean isTall(Material m) {
        return Tag.FENCES.isTagged(m) || Tag.WALLS.isTagged(m) || Tag.FENCE_GATES.isTagged(m);
    }

    /** Whether solid ground lies just below any point around the player's feet. */
    private boolean groundBelow(Location l) {
        World w = l.getWorld();
        if (w == null) return false;
        // A 3×3 grid at ±0.3 roughly matches the player's half-width, so standing on a block edge
        // still counts as grounded.
        double[] offs = {-0.3, 0, 0.3};
        // Example: feet at Y 64.0 check block 63.
        int yFloor = (int) Math.floor(l.getY() - 0.1);  // what we're standing on
        // Example: feet on a fence top at Y 65.5 give floor(64.9) = 64, the fence block itself.
        int yFence = (int) Math.floor(l.getY() - 0.6);  // top of a fence/wall just below feet
        for (double ox : offs) {
            for (double oz : offs) {
                int bx = (int) Math.floor(l.getX() + ox), bz = (int) Math.floor(l.getZ() + oz);
                // Any non-passable block counts, including partial ones such as slabs.
                if (!w.getBlockAt(bx, yFloor, bz).isPassable()) return true;
                if (isTall(w.getBlockAt(bx, yFence, bz).getType())) return true;
            }
        }
        return false;
    }

    /** Snap the player back to the last known-safe location. */
    private void setback(PlayerMoveEvent e, State st, Location to) {
        // Falls back to the pre-move position when no anchor exists.
        Location target = st.safe != null ? st.safe.clone() : e.getFrom().clone();
        target.setYaw(to.getYaw());   // keep the player's camera
        target.setPitch(to.getPitch());
        e.setTo(target);
        // Restarts the speed window and air baseline at the setback target.
        reset(st, target);
    }

    private void flag(Player p, State st, String reason) {
        FileConfiguration c = plugin.getConfig();
        long now = System.currentTimeMillis();

        // Escalation: track flags inside a rolling window; only kick when it exceeds the limit.
        boolean kick = false;
        int max = c.getInt("anticheat.kick-after-flags", 20);
        // A value of 0 or less disables kicking, but flags still warn and log.
        if (max > 0) {
            long windowMs = c.getInt("anticheat.kick-window-seconds", 60) * 1000L;
            // The window is fixed from its first flag, not sliding. With the defaults, 20 flags
            // within 60 s of that first flag cause a kick.
            if (now - st.flagWindowStart > windowMs) { st.flagWindowStart = now; st.flags = 0; }
            st.flags++;
            if (st.flags >= max) { kick = true; st.flags = 0; }
        }

        // Throttled warning message (a kick always shows).
        long cooldownMs = c.getInt("anticheat.message-cooldown-seconds", 3) * 1000L;
        // Logging and staff alerts share the message cooldown, so flags inside it are counted but
        // not logged.
        if (kick || now - st.lastMsg >= cooldownMs) {
            st.lastMsg = now;
            String msg = c.getString("anticheat.message", "You cannot hack");
            p.sendMessage(Component.text(msg == null ? "" : msg, NamedTextColor.RED));

            plugin.getLogger().warning("[AntiCheat] " + p.getName() + " flagged: " + reason);
            alertStaff("[AC] " + p.getName() + ": " + reason);
        }

        if (kick) {
            plugin.getLogger().warning("[AntiCheat] " + p.getName() + " kicked (too many flags)");
            alertStaff("[AC] " + p.getName() + " was kicked (too many flags)");
            String kickMsg = c.getString("anticheat.kick-message", "Kicked by anti-cheat.");
            p.kick(Component.text(kickMsg == null ? "" : kickMsg, NamedTextColor.RED));
        }
    }

    /** Notify staff (players with coreauth.alerts) about a cheater. */
    private void alertStaff(String text) {
        if (!plugin.getConfig().getBoolean("anticheat.alert-staff", true)) return;

        TextComponent msg = Component.text(text, NamedTextColor.GOLD);
        for (Player s : Bukkit.getOnlinePlayers()) {
            if (!s.hasPermission("coreauth.alerts")) continue;
            s.sendMessage(msg);
        }
    }

    /* -------------------- combat: reach + aim -------------------- */

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player p)) return;
        if (e.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return; // ignore arrows, trident throws, etc.
        if (!active(p)) return;

        ItemStack hand = p.getInventory().getItemInMainHand();
        // Matches on the material name, so any held material whose name contains SPEAR skips all
        // combat checks.
        if (hand.getType().name().contains("SPEAR")) return; // long-range pole weapons

        FileConfiguration c = plugin.getConfig();
        State st = state(p);
        long now = System.currentTimeMillis();

        // -- hit-rate (macros / killaura spam swing) --
        if (c.getBoolean("anticheat.checks.hit-rate", true)) {
            // With the default of 10, the 11th and later hits inside the same second are
            // cancelled, and each one is flagged.
            if (now - st.hitWindowStart > 1000) { st.hitWindowStart = now; st.hits = 0; }
            st.hits++;
            int max = c.getInt("anticheat.max-hits-per-second", 10);
            if (st.hits > max) {
                e.setCancelled(true);
                flag(p, st, "attacking too fast (" + st.hits + " hits/s)");
                // A cancelled hit skips the reach and aim checks.
                return;
            }
        }

        Entity target = e.getEntity();
        if (!target.getWorld().equals(p.getWorld())) return;

        // Measure reach/aim to the NEAREST point on the target's hitbox, not its centre.
        Location eye = p.getEyeLocation();
        Vector eyeVec = eye.toVector();
        BoundingBox box = target.getBoundingBox();
        // Clamping the eye position into the box on each axis gives the box's closest point. If
        // the eye is inside the box, the point is the eye and dist is 0.
        Vector nearest = new Vector(
                clamp(eyeVec.getX(), box.getMinX(), box.getMaxX()),
                clamp(eyeVec.getY(), box.getMinY(), box.getMaxY()),
                clamp(eyeVec.getZ(), box.getMinZ(), box.getMaxZ()));
        double dist = eyeVec.distance(nearest);

        // -- reach --
        if (c.getBoolean("anticheat.checks.reach", true)) {
            double maxReach = c.getDouble("anticheat.max-reach", 3.6);
            if (dist > maxReach) {
                e.setCancelled(true);
                flag(p, st, String.format(Locale.ROOT, "reach %.2f (max %.1f)", dist, maxReach));
                return;
            }
        }

        // -- aim / attack-angle (killaura hitting outside the view) --
        if (c.getBoolean("anticheat.checks.attack-angle", true) && dist > 1.0) {
            Vector toTarget = nearest.clone().subtract(eyeVec);
            // The angle lies between 0 and 180 degrees.
            double angle = Math.toDegrees(eye.getDirection().angle(toTarget));
            double maxAngle = c.getDouble("anticheat.max-attack-angle", 75.0);
            if (angle > maxAngle) {
                e.setCancelled(true);
                flag(p, st, String.format(Locale.ROOT, "attacking outside view (%.0f degrees)", angle));
            }
        }
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    /* -------------------- block interaction -------------------- */

    private boolean active(Player p) {
        return plugin.getConfig().getBoolean("anticheat.enabled", true)
                && plugin.auth().isLoggedIn(p) && !exempt(p);
    }

    private boolean tooFar(Player p, Block b) {
        Location eye = p.getEyeLocation();
        // A block in another world is never treated as too far.
        if (!b.getWorld().equals(eye.getWorld())) return false;
        double max = plugin.getConfig().getDouble("anticheat.max-block-distance", 6.5);
        // Measured to the block centre. The farthest face point is about 0.87 blocks beyond that,
        // which the 6.5 default allows for.
        return eye.distance(b.getLocation().add(0.5, 0.5, 0.5)) > max;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (!active(p)) return;
        FileConfiguration c = plugin.getConfig();
        State st = state(p);
        long now = System.currentTimeMillis();

        if (c.getBoolean("anticheat.checks.block-reach", true) && tooFar(p, e.getBlock())) {
            e.setCancelled(true);
            flag(p, st, "breaking a block too far away");
            return;
        }
        if (c.getBoolean("anticheat.checks.fast-break", true)) {
            if (now - st.breakWindowStart > 1000) { st.breakWindowStart = now; st.breaks = 0; }
            st.breaks++;
            int max = c.getInt("anticheat.max-breaks-per-second", 10);
            // With the default of 10, the 11th break inside the same second is cancelled.
            if (st.breaks > max) {
                e.setCancelled(true);
                flag(p, st, "breaking blocks too fast (nuker)");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        if (!active(p)) return;
        FileConfiguration c = plugin.getConfig();
        State st = state(p);
        long now = System.currentTimeMillis();

        if (c.getBoolean("anticheat.checks.block-reach", true) && tooFar(p, e.getBlockPlaced())) {
            e.setCancelled(true);
            flag(p, st, "placing a block too far away");
            return;
        }
        if (c.getBoolean("anticheat.checks.fast-place", true)) {
            if (now - st.placeWindowStart > 1000) { st.placeWindowStart = now; st.places = 0; }
            st.places++;
            int max = c.getInt("anticheat.max-places-per-second", 12);
            // With the default of 12, the 13th placement inside the same second is cancelled.
            if (st.places > max) {
                e.setCancelled(true);
                flag(p, st, "placing blocks too fast");
            }
        }
    }

    /* -------------------- forced-movement grace -------------------- */

    @EventHandler
    public void onJoin(PlayerJoinEvent e) { states.remove(e.getPlayer().getUniqueId()); }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) { states.remove(e.getPlayer().getUniqueId()); }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        State st = state(e.getPlayer());
        // Assigned directly rather than through grace(), so it replaces any later end time set
        // earlier.
        st.graceUntil = System.currentTimeMillis() + 1500;
        // The next onMove re-anchors at that move's starting point.
        st.safe = null; // re-anchor after teleport
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        State st = state(e.getPlayer());
        st.graceUntil = System.currentTimeMillis() + 2000;
        st.safe = null; // re-anchor at the respawn spot
    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent e) {
        // Velocity applied to the player (knockback, launches).
        grace(e.getPlayer(), 2500);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        // Covers every damage cause, including falls and fire, except the repeating kinds such
        // as burning or poison, which would renew the grace for as long as they last.
        if (e.getEntity() instanceof Player p && !TICK_DAMAGE.contains(e.getCause())) grace(p, 1500);
    }

    @EventHandler(ignoreCancelled = true)
    public void onMaceHit(EntityDamageByEntityEvent e) {
        // Any damaging hit with a mace in the main hand grants grace, not only a smash.
        if (e.getDamager() instanceof Player p
                && p.getInventory().getItemInMainHand().getType() == Material.MACE)
            grace(p, 4000); // mace smash launches the mace wielder
    }

    @EventHandler
    public void onGlideToggle(EntityToggleGlideEvent e) {
        // Fires on both starting and stopping a glide, clearing the air-move count either way.
        if (e.getEntity() instanceof Player p) { grace(p, 1500); state(p).airMoves = 0; }
    }

    @EventHandler
    public void onRiptide(PlayerRiptideEvent e) { grace(e.getPlayer(), 4000); }

    @EventHandler
    public void onDismount(EntityDismountEvent e) {
        if (e.getEntity() instanceof Player p) grace(p, 1000);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        // Only a right-click throws a wind charge; a left-click uses nothing.
        if (item != null && item.getType() == Material.WIND_CHARGE && e.getAction().isRightClick())
            grace(e.getPlayer(), 4000); // wind charges are player-thrown launches
    }
}
