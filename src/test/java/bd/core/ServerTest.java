/*
 * Tests behaviour across the plugin: startup and shutdown, config migration, reload, rotating
 * announcements, hidden commands, the operator tag and tab completion. host.tick advances server
 * ticks at twenty a second, so tick(400) runs twenty seconds of scheduled tasks.
 */
package bd.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class ServerTest extends PluginTest {

    @Test
    void enableSetsEverythingUpAndDisableStopsAndSaves() {
        assertTrue(file("config.yml").exists());
        // Every registered command needs an executor; the command name labels a failure.
        for (PluginCommand c : host.commands.values()) assertNotNull(c.getExecutor(), c.getName());
        StandinPlayer p = loggedIn("Alice");
        p.op = true;
        host.tick(400);
        // Twenty seconds of ticks have run OpTag's refresh, so the operator carries the tag.
        assertEquals("[OP] Alice", plain(p.listName));
        assertEquals("Welcome to the server! Type /spawn to return to spawn.", all(p));
        host.stop();
        assertTrue(file("data.yml").exists());
        host.tick(400);
        // After stop, more ticks deliver nothing, so the welcome stays the only message.
        assertEquals(1, p.messages.size());
    }

    @Test
    void oldConfigIsBackedUpAndItsNonAnticheatValuesKept() throws Exception {
        host.stop();
        // A version 3 config with a custom home limit, a custom anti-cheat reach and an unknown
        // key.
        String old = "config-version: 3\nhomes:\n  max-homes: 7\nanticheat:\n  max-reach: 9.0\ngone: 1\n";
        Files.writeString(file("config.yml").toPath(), old);
        // start is called directly because the host is already stopped.
        start();
        assertEquals(old, Files.readString(file("config-old-backup.yml").toPath()));
        // The loaded config and the rewritten file must both show version 4, the kept home limit,
        // the reach reset to 3.6 and no unknown key.
        for (YamlConfiguration c : List.of((YamlConfiguration) plugin.getConfig(), YamlConfiguration.loadConfiguration(file("config.yml")))) {
            assertEquals(4, c.getInt("config-version", 0));
            assertEquals(7, c.getInt("homes.max-homes", 0));
            assertEquals(3.6, c.getDouble("anticheat.max-reach", 0));
            assertFalse(c.contains("gone"));
        }
        restart();
        assertEquals(7, plugin.getConfig().getInt("homes.max-homes", 0));
    }

    @Test
    void reloadRereadsTheConfigAndLeavesOneAnnouncer() throws Exception {
        StandinPlayer a = loggedIn("Alice"), b = loggedIn("Bob");
        a.op = true;
        YamlConfiguration c = YamlConfiguration.loadConfiguration(file("config.yml"));
        // Turning protect-ops off lets Bob ignore the operator Alice after the reload.
        c.set("ignore.protect-ops", false);
        c.set("announcements.interval-seconds", 1);
        c.save(file("config.yml"));
        assertEquals("You do not have permission to use this command.", say(b, "/coreauth reload"));
        assertEquals("Usage: /coreauth reload", say(a, "/coreauth"));
        host.dispatch(host.console, "coreauth reload");
        assertEquals("Config reloaded.", plain(host.consoleMessages.get(0)));
        b.messages.clear();
        host.tick(400);
        // One announcement a second over 400 ticks gives twenty; a second running announcer would
        // double that.
        assertEquals(20, b.messages.size());
        assertTrue(say(b, "/ignore Alice").startsWith("You are now ignoring Alice."));
    }

    @Test
    void announcementsRotateWithClickableLinksForLoggedInPlayers() {
        StandinPlayer in = loggedIn("Alice"), out = host.join("Bob", "127.0.0.1");
        // The blank entry is skipped, so the rotation runs one, the link line, then one again.
        plugin.getConfig().set("announcements.messages", List.of("one", " ", "See https://a.example/x, then https://b.example"));
        host.tick(400 * 4);
        assertEquals("one\nSee https://a.example/x, then https://b.example\none", all(in));
        // Bob is not logged in and keeps only his join prompt.
        assertEquals(1, out.messages.size());
        List<Component> parts = in.messages.get(1).children();
        // Each link becomes its own part, trailing comma included, between plain text parts.
        assertEquals(List.of("See ", "https://a.example/x,", " then ", "https://b.example"), parts.stream().map(PluginTest::plain).toList());
        assertEquals(NamedTextColor.YELLOW, parts.get(0).color());
        assertEquals(ClickEvent.openUrl("https://a.example/x,"), parts.get(1).clickEvent());
        assertTrue(parts.get(3).hasDecoration(TextDecoration.UNDERLINED));
        plugin.getConfig().set("announcements.only-logged-in", false);
        host.tick(800);
        // With only-logged-in off, the next announcement reaches Bob too.
        assertEquals(2, out.messages.size());
    }

    @Test
    void blockedCommandsAreCancelledAndHiddenUnlessBypassed() {
        StandinPlayer p = loggedIn("Alice");
        plugin.getConfig().set("blocked-commands.message", "Blocked.");
        // Entries match regardless of case or a leading slash, and also in namespaced form such as
        // bukkit:pl.
        plugin.getConfig().set("blocked-commands.list", List.of("/PL", "version"));
        assertEquals("Blocked.", say(p, "/pl"));
        assertEquals("Blocked.", say(p, "/bukkit:pl x"));
        assertEquals("Plugins: Core", say(p, "/plugins"));
        List<String> sent = host.commandList(p);
        // Blocked labels are left out of the command list sent to the player.
        assertFalse(sent.contains("pl") || sent.contains("bukkit:pl") || sent.contains("bukkit:version"));
        assertTrue(sent.contains("plugins") && sent.contains("core:spawn"));
        p.op = true;
        // Operators are blocked too until allow-ops is set.
        assertEquals("Blocked.", say(p, "/pl"));
        plugin.getConfig().set("blocked-commands.allow-ops", true);
        assertEquals("Plugins: Core", say(p, "/pl"));
        p.op = false;
        p.perms.add("coreauth.cmdbypass");
        assertTrue(host.commandList(p).contains("bukkit:pl"));
        p.perms.clear();
        plugin.getConfig().set("blocked-commands.enabled", false);
        assertEquals("Plugins: Core", say(p, "/pl"));
    }

    @Test
    void operatorsAreTaggedInTheTabList() throws Exception {
        // Alice is made an operator before joining, so the join handler tags her at once.
        host.player("Alice").op = true;
        StandinPlayer a = host.join("Alice", "127.0.0.1"), b = host.join("Bob", "127.0.0.1");
        assertEquals("[OP] Alice", plain(a.listName));
        assertEquals(NamedTextColor.RED, a.listName.color());
        assertNull(b.listName);
        a.op = false;
        // Twenty ticks is one OpTag refresh period, enough to drop or restore the tag.
        host.tick(20);
        assertNull(a.listName);
        a.op = true;
        host.tick(20);
        assertNotNull(a.listName);
        YamlConfiguration c = YamlConfiguration.loadConfiguration(file("config.yml"));
        c.set("op-tag.enabled", false);
        c.save(file("config.yml"));
        host.dispatch(host.console, "coreauth reload");
        host.tick(40);
        // After the reload with the tag disabled, the name is plain again.
        assertNull(a.listName);
    }

    @Test
    void tabCompletesHomesWarpsPlayersListAndReload() {
        StandinPlayer p = loggedIn("Alice");
        loggedIn("Bob");
        p.op = true;
        say(p, "/sethome base");
        say(p, "/setwarp hall");
        assertEquals(List.of("base"), host.tab(p, "/home b"));
        assertEquals(List.of("hall"), host.tab(p, "/delwarp "));
        assertEquals(List.of("Bob"), host.tab(p, "/msg b"));
        assertEquals(List.of("list"), host.tab(p, "/ignore l"));
        assertEquals(List.of("reload"), host.tab(p, "/coreauth "));
        // After a complete name and a space, /msg offers nothing.
        assertEquals(List.of(), host.tab(p, "/msg Bob "));
    }
}
