/*
 * Checks spawn, homes, warps, teleport requests, /back, /rtp and persistence through commands
 * typed by logged-in players, asserting on replies and resulting positions. Setting op gives a
 * player the admin commands.
 */
package bd.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class PlacesTest extends PluginTest {

    @Test
    void spawnFallsBackToTheWorldSpawnUntilSet() {
        StandinPlayer admin = loggedIn("Admin"), p = loggedIn("Alice");
        admin.op = true;
        p.location = at(20, 64, 20);
        // With no saved spawn, /spawn goes to the world spawn at x 0.5.
        assertEquals("Teleported to spawn.", say(p, "/spawn"));
        assertEquals(0.5, p.location.getX());
        assertEquals("You do not have permission to use this command.", say(p, "/setspawn"));
        admin.location = at(5, 64, 7);
        assertEquals("Spawn set.", say(admin, "/setspawn"));
        say(p, "/spawn");
        // After /setspawn at (5, 64, 7) the player lands at z 7.
        assertEquals(7, p.location.getZ());
    }

    @Test
    void homesHaveALimitButCanBeOverwritten() {
        StandinPlayer p = loggedIn("Alice");
        assertEquals("You have no homes. Use /sethome.", say(p, "/home"));
        // A dot is outside the allowed name characters.
        assertEquals("Home names: 1-16 letters, numbers, - or _.", say(p, "/sethome a.b"));
        for (String name : new String[] {"a", "b", "c"}) say(p, "/sethome " + name);
        // A fourth name over the limit of three is refused.
        assertEquals("You can only have 3 homes. Use /delhome first.", say(p, "/sethome d"));
        p.location = at(9, 64, 9);
        // Names are lowercased, so "A" overwrites home a rather than counting as a fourth.
        assertEquals("Home 'a' set.", say(p, "/sethome A"));
        p.location = at(0, 64, 0);
        assertEquals("Teleported to home 'a'.", say(p, "/home a"));
        assertEquals(9, p.location.getX());
        // With several homes a bare /home lists them; with one it goes there, as the restart test
        // shows.
        assertEquals("Your homes: a, b, c", say(p, "/home"));
        assertEquals("Home not found. Your homes: a, b, c", say(p, "/home x"));
        assertEquals("Home 'b' deleted.", say(p, "/delhome b"));
        assertEquals("Your homes: a, c", say(p, "/homes"));
        // The unlimited permission lifts the cap, so d and then e are accepted.
        p.perms.add("coreauth.homes.unlimited");
        say(p, "/sethome d");
        assertEquals("Home 'e' set.", say(p, "/sethome e"));
    }

    @Test
    void warpsAreSetByAdminsAndUsedByAll() {
        StandinPlayer admin = loggedIn("Admin"), p = loggedIn("Alice");
        admin.op = true;
        admin.location = at(30, 64, 30);
        assertEquals("There are no warps yet.", say(p, "/warps"));
        assertEquals("You do not have permission to use this command.", say(p, "/setwarp shop"));
        // Warp names are lowercased on set and on use, so Shop and SHOP both mean shop.
        assertEquals("Warp 'shop' set.", say(admin, "/setwarp Shop"));
        assertEquals("Warps: shop", say(p, "/warps"));
        assertEquals("Teleported to warp 'shop'.", say(p, "/warp SHOP"));
        assertEquals(30, p.location.getX());
        assertEquals("Warp 'shop' deleted.", say(admin, "/delwarp shop"));
        assertEquals("Warp not found. Use /warps.", say(p, "/warp shop"));
    }

    @Test
    void teleportRequestsCanBeAcceptedDeniedOrExpire() {
        StandinPlayer a = loggedIn("Alice"), b = loggedIn("Bob");
        b.location = at(40, 64, 40);
        assertEquals("You have no pending teleport request.", say(b, "/tpaccept"));
        assertEquals("Request sent to Bob.", say(a, "/tpa bob"));
        assertTrue(all(b).endsWith("Alice wants to teleport to you. Type /tpaccept or /tpdeny."));
        say(b, "/tpaccept");
        assertEquals(40, a.location.getX());

        a.location = at(-10, 64, -10);
        say(a, "/tpahere Bob");
        // /tpahere moves the accepting player to the sender instead.
        assertEquals("Teleported to Alice.", say(b, "/tpaccept"));
        assertEquals(-10, b.location.getX());

        say(a, "/tpa Bob");
        assertEquals("Request denied.", say(b, "/tpdeny"));
        assertTrue(all(a).endsWith("Bob denied your request."));

        // The test expects a negative expiry to leave the request expired by the time it is taken,
        // so takeRequest returns null.
        plugin.getConfig().set("teleport.tpa-expire-seconds", -1);
        say(a, "/tpa Bob");
        assertEquals("You have no pending teleport request.", say(b, "/tpaccept"));
    }

    @Test
    void backReturnsBeforeTheLastTeleportOrToTheDeath() {
        StandinPlayer p = loggedIn("Alice");
        assertEquals("You have no previous location.", say(p, "/back"));
        p.location = at(12, 64, 12);
        say(p, "/spawn");
        // TeleportManager.teleport records the place left, so /back returns to x 12.
        assertEquals("Teleported to your previous location.", say(p, "/back"));
        assertEquals(12, p.location.getX());
        p.location = at(-7, 64, 3);
        // Death also records the spot, and the respawn puts the player at x 0.5.
        host.die(p);
        assertEquals(0.5, p.location.getX());
        say(p, "/back");
        assertEquals(-7, p.location.getX());
    }

    @Test
    void rtpLandsOnGroundWithinTheRadiusAndAvoidsWater() {
        StandinPlayer p = loggedIn("Alice");
        plugin.getConfig().set("teleport.rtp-radius", 2);
        // With radius 2 the offsets fall in -2..2 around the spawn block; the highest block there
        // is ground at y 63 and rtp adds one, landing at y 64.
        assertEquals("Teleported to a random location.", say(p, "/rtp"));
        assertEquals(64, p.location.getY());
        assertTrue(Math.abs(p.location.getX() - 0.5) <= 2 && Math.abs(p.location.getZ() - 0.5) <= 2);
        say(p, "/back");
        assertEquals(0.5, p.location.getX());

        // Water at y 64 over the whole 5 by 5 square is the highest block at every spot, so all
        // ten tries in rtp are skipped and the failure message follows.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) host.world.set(x, 64, z, Material.WATER);
        assertEquals("Could not find a safe place. Try again.", say(p, "/rtp"));
    }

    @Test
    void dataSurvivesARestart() throws Exception {
        StandinPlayer p = registered("Alice"), b = registered("Bob");
        p.op = true;
        p.location = at(8, 64, 8);
        say(p, "/setspawn");
        say(p, "/sethome base");
        say(p, "/setwarp hall");
        p.op = false;
        say(b, "/ignore Alice");
        // restart stops the host and starts a fresh one on the same directory, so only what was
        // saved to disk is seen afterwards.
        restart();
        p = host.join("Alice", "127.0.0.1");
        b = host.join("Bob", "127.0.0.1");
        // The session does not carry over, so Alice logs in with her password.
        assertEquals("Logged in. Welcome back!\nWelcome, Alice!", say(p, "/login secret1"));
        say(b, "/login secret1");
        assertEquals("Teleported to home 'base'.", say(p, "/home"));
        assertEquals("Warps: hall", say(p, "/warps"));
        assertEquals(8, plugin.data().getLocation("spawn").getX());
        // Bob's ignore of Alice was saved and is listed by name.
        assertEquals("Ignoring: Alice", say(b, "/ignore list"));
    }
}
