/*
 * Drives the anti-cheat through the host with logged-in players: moves that are too fast, too high
 * or held in the air, hits and block actions past reach or rate limits, and the cases the limits
 * allow for. The last test follows flags into a warning, a log line, staff alerts and a kick.
 */
package bd.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.StandinPlayer;

class AntiCheatTest extends PluginTest {

    /** Moves by (dx, dy) along +X each time, pausing between moves; true when set back. */
    private boolean path(StandinPlayer p, double dx, double dy, int moves, long pauseMs) throws InterruptedException {
        for (int i = 0; i < moves; i++) {
            Location to = p.getLocation().add(dx, dy, 0);
            host.move(p, to);
            // A position that differs from the requested one after the move counts as a set-back
            // and ends the path early.
            if (!Host.same(p.location, to)) return true;
            Thread.sleep(pauseMs);
        }
        return false;
    }

    /** A second and more of walking on the ground at this speed. */
    private boolean walk(StandinPlayer p, double blocksPerSecond) throws InterruptedException {
        // Each move covers a tenth of the speed, one every 100 ms, twelve times: walk(p, 14) steps
        // 1.4 blocks at a time for 16.8 blocks in about 1.2 seconds.
        return path(p, blocksPerSecond / 10, 0, 12, 100);
    }

    private void effect(StandinPlayer p, PotionEffectType type, int amplifier) {
        // 600 ticks is thirty seconds, longer than any check here; the amplifier is zero-based.
        p.effects.put(type, new PotionEffect(type, 600, amplifier));
    }

    @Test
    void speedStepRiseAndHoverAreSetBack() throws Exception {
        StandinPlayer fast = loggedIn("Fast");
        // With no effects 14 blocks a second is set back, the player is warned, and the height
        // stays at ground level 64.
        assertTrue(walk(fast, 14));
        assertEquals("You cannot hack", all(fast));
        assertEquals(64, fast.location.getY());

        StandinPlayer step = loggedIn("Step");
        assertTrue(path(step, 1, 1.5, 1, 0));
        assertEquals(0.5, step.location.getX());

        StandinPlayer rise = loggedIn("Rise");
        // Four rises of 0.4, 1.6 in all, are set back to the start.
        assertTrue(path(rise, 0.1, 0.4, 4, 0));
        assertEquals(0.5, rise.location.getX());
        assertEquals(64, rise.location.getY());

        StandinPlayer hover = loggedIn("Hover");
        // One rise of 0.5 passes, but fifteen level moves at that height without coming down are
        // set back to y 64.
        assertFalse(path(hover, 0.1, 0.5, 1, 0));
        assertTrue(path(hover, 0.1, 0, 15, 0));
        assertEquals(64, hover.location.getY());
    }

    @Test
    void limitsAllowForSpeedIceJumpBoostCreativeAndThrownWindCharges() throws Exception {
        StandinPlayer speedy = loggedIn("Speedy");
        effect(speedy, PotionEffectType.SPEED, 4);
        // Amplifier 4 allows the same 14 blocks a second that fails once the effect is cleared.
        assertFalse(walk(speedy, 14));
        speedy.effects.clear();
        assertTrue(walk(speedy, 14));

        StandinPlayer thrower = loggedIn("Thrower"), clicker = loggedIn("Clicker");
        thrower.hand = clicker.hand = new ItemStack(Material.WIND_CHARGE);
        // Only the right click counts as a throw, so only the thrower gets the allowance.
        host.call(new PlayerInteractEvent(thrower, Action.RIGHT_CLICK_AIR, thrower.hand));
        host.call(new PlayerInteractEvent(clicker, Action.LEFT_CLICK_AIR, clicker.hand));
        assertFalse(walk(thrower, 14));
        assertTrue(walk(clicker, 14));

        StandinPlayer skater = loggedIn("Skater");
        // Ice under the path from x 0 to 19 lets the same speed pass.
        for (int x = 0; x < 20; x++) host.world.set(x, 63, 0, Material.ICE);
        assertFalse(walk(skater, 14));

        StandinPlayer jumper = loggedIn("Jumper");
        effect(jumper, PotionEffectType.JUMP_BOOST, 1);
        assertFalse(path(jumper, 0.1, 1.1, 1, 0));
        assertFalse(path(jumper, 0.1, 0.5, 3, 0));
        assertFalse(path(jumper, 0.1, 0, 20, 0));
        // 1.1 plus three rises of 0.5 gives 64 + 1.1 + 1.5 = 66.6, and twenty level moves there
        // are still not set back.
        assertEquals(66.6, jumper.location.getY(), 1e-9);

        StandinPlayer builder = loggedIn("Builder");
        builder.gameMode = GameMode.CREATIVE;
        assertFalse(path(builder, 0.1, 1.5, 3, 0));
    }

    @Test
    void combatChecksHitRateReachAndAngle() {
        StandinPlayer a = loggedIn("A"), b = loggedIn("B"), target = loggedIn("T");
        target.location = at(0.5, 64, 2);
        // Ten hits pass and the eleventh is refused.
        for (int i = 0; i < 10; i++) assertTrue(host.attack(a, target));
        assertFalse(host.attack(a, target));

        target.location = at(0.5, 64, 3.5);
        // From the join spot, 3.5 along z is in reach and 5 is not; a target behind at -1.5 fails
        // until yaw 180 turns b to face negative z.
        assertTrue(host.attack(b, target));
        target.location = at(0.5, 64, 5);
        assertFalse(host.attack(b, target));
        target.location = at(0.5, 64, -1.5);
        assertFalse(host.attack(b, target));
        b.location.setYaw(180);
        assertTrue(host.attack(b, target));
    }

    @Test
    void blockChecksReachAndRate() {
        StandinPlayer miner = loggedIn("Miner"), builder = loggedIn("Builder");
        // A block nine away is out of reach; ten breaks nearby pass and the eleventh is refused,
        // while placing allows twelve.
        assertFalse(host.breakBlock(miner, 0, 63, 9));
        for (int i = 0; i < 10; i++) assertTrue(host.breakBlock(miner, 0, 63, 1));
        assertFalse(host.breakBlock(miner, 0, 63, 1));

        assertFalse(host.place(builder, 0, 64, 9, Material.STONE));
        for (int i = 0; i < 12; i++) assertTrue(host.place(builder, 1, 64, 1, Material.STONE));
        assertFalse(host.place(builder, 1, 64, 1, Material.STONE));
    }

    @Test
    void flagsWarnOnceACooldownLogAlertStaffAndKickWithinTheWindow() throws Exception {
        List<String> log = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }

            public void flush() {}

            public void close() {}
        };
        plugin.getLogger().addHandler(handler);
        try {
            plugin.getConfig().set("anticheat.kick-after-flags", 3);
            plugin.getConfig().set("anticheat.kick-window-seconds", 1);
            StandinPlayer staff = loggedIn("Staff"), cheater = loggedIn("Cheater"), target = loggedIn("T");
            staff.op = true;
            target.location = at(0.5, 64, 6);
            // Two out-of-reach hits give one warning, one log line and one staff alert, and the
            // target sees nothing.
            host.attack(cheater, target);
            host.attack(cheater, target);
            assertEquals("You cannot hack", all(cheater));
            assertEquals(List.of("[AntiCheat] Cheater flagged: reach 5.20 (max 3.6)"), log);
            assertEquals("[AC] Cheater: reach 5.20 (max 3.6)", all(staff));
            assertEquals("", all(target));

            // Waiting past the one-second window lets the first two flags age out, so two more
            // leave the cheater online and the third kicks.
            Thread.sleep(1100);
            host.attack(cheater, target);
            host.attack(cheater, target);
            assertTrue(cheater.online);
            host.attack(cheater, target);
            assertEquals("Kicked by anti-cheat.", plain(cheater.kickedWith));
            assertTrue(all(staff).endsWith("[AC] Cheater was kicked (too many flags)"));
        } finally {
            plugin.getLogger().removeHandler(handler);
        }
    }
}
