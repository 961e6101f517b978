/*
 * Exercises registration, login, password change, session restore, holding of players who are not
 * logged in, and the console reset of an account, through joins and chat lines on the host.
 */
package bd.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class AuthTest extends PluginTest {

    @Test
    void registerChecksPasswordsAndGoesToTheSavedSpawn() {
        // A spawn saved in the data sends the newly registered player to x 10.5.
        plugin.data().set("spawn", at(10.5, 64, 10.5));
        StandinPlayer p = host.join("Alice", "127.0.0.1");
        assertEquals("Passwords do not match.", say(p, "/register secret1 secret2"));
        assertEquals("Password must be at least 6 characters.", say(p, "/register abc abc"));
        // Both reply lines come from one say call, joined by a newline.
        assertEquals("Registered and logged in.\nWelcome, Alice!", say(p, "/register secret1 secret1"));
        assertEquals(10.5, p.location.getX());
        assertEquals("You are already registered. Use /login.", say(p, "/register secret1 secret1"));
    }

    @Test
    void loginCountsWrongPasswordsAndKicksAtTheLast() {
        registered("Alice");
        host.quit(host.online("Alice"));
        StandinPlayer p = host.join("Alice", "10.1.1.1");
        // Four misses report their count out of five; the fifth kicks instead of replying.
        for (int i = 1; i < 5; i++) assertEquals("Wrong password (" + i + "/5).", say(p, "/login nope"));
        say(p, "/login nope");
        assertEquals("Too many wrong passwords.", plain(p.kickedWith));
        assertFalse(p.online);
        // Rejoining from the same address starts the count again at one.
        p = host.join("Alice", "10.1.1.1");
        assertEquals("Wrong password (1/5).", say(p, "/login nope"));
        assertEquals("Logged in. Welcome back!\nWelcome, Alice!", say(p, "/login secret1"));
        assertEquals("You are already logged in.", say(p, "/login secret1"));
    }

    @Test
    void changePasswordNeedsTheOldOne() {
        StandinPlayer p = registered("Alice");
        assertEquals("Old password is wrong.", say(p, "/changepassword wrong newpass1"));
        assertEquals("New password must be at least 6 characters.", say(p, "/changepassword secret1 abc"));
        assertEquals("Password changed.", say(p, "/changepassword secret1 newpass1"));
        // verify checks the stored password directly, without a chat round trip.
        assertTrue(plugin.auth().verify(p.getUniqueId(), "newpass1"));
    }

    @Test
    void sessionLogsInAgainOnlyFromTheSameAddress() {
        registered("Alice");
        host.quit(host.online("Alice"));
        StandinPlayer p = host.join("Alice", "127.0.0.1");
        assertTrue(all(p).endsWith("Logged in again from your last session.\nWelcome, Alice!"));
        assertTrue(plugin.auth().isLoggedIn(p));
        host.quit(p);
        // A join from a different address gets the login prompt and stays logged out.
        host.join("Alice", "10.9.9.9");
        assertTrue(all(p).endsWith("Please log in: /login <password>"));
        assertFalse(plugin.auth().isLoggedIn(p));
    }

    @Test
    void playersNotLoggedInAreHeld() {
        StandinPlayer other = registered("Bob");
        StandinPlayer p = host.join("Alice", "127.0.0.1");
        assertEquals("Please register: /register <password> <password>", all(p));
        // The position change is undone, but the pure head turn to yaw 90 that follows is kept.
        host.move(p, at(3, 64, 3));
        assertEquals(0.5, p.location.getX());
        host.move(p, new org.bukkit.Location(host.world, 0.5, 64, 0.5, 90, 0));
        assertEquals(90, p.location.getYaw());
        assertEquals("Please register: /register <password> <password>", say(p, "hello"));
        // The held player's chat is not delivered to Bob.
        assertFalse(all(other).contains("hello"));
        // Commands other than /login and /register get the prompt instead.
        assertEquals("Please register: /register <password> <password>", say(p, "/spawn"));
        assertFalse(host.breakBlock(p, 0, 63, 1));
        assertFalse(host.place(p, 0, 64, 1, Material.STONE));
        assertTrue(host.call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null)).isCancelled());
        assertEquals("Registered and logged in.\nWelcome, Alice!", say(p, "/register secret1 secret1"));
        host.move(p, at(3, 64, 3));
        // Once registered, the same move goes through.
        assertEquals(3, p.location.getX());
    }

    @Test
    void authResetDeletesTheAccountAndPrompts() {
        StandinPlayer p = registered("Alice");
        StandinPlayer bob = registered("Bob");
        assertEquals("You do not have permission to use this command.", say(bob, "/authreset Alice"));
        host.dispatch(host.console, "authreset Nobody");
        host.dispatch(host.console, "authreset Alice");
        // The reply for Nobody arrives second to last, before the one for Alice.
        assertEquals("Player not found (they must have joined before).",
                plain(host.consoleMessages.get(host.consoleMessages.size() - 2)));
        assertEquals("Password reset for Alice. They must register again.", plain(host.consoleMessages.get(host.consoleMessages.size() - 1)));
        assertTrue(all(p).endsWith("Please register: /register <password> <password>"));
        assertFalse(plugin.auth().isLoggedIn(p));
        // Resetting Alice leaves Bob's users entry in place.
        assertNotNull(plugin.data().getString("users." + bob.getUniqueId(), null));
    }
}
