package bd.core;

import java.io.File;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Location;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.StandinPlayer;

/** Loads the plug-in from plugin.yml into a fresh stand-in server, as the host does. */
abstract class PluginTest {
    @TempDir
    File dir;
    Host host;
    CorePlugin plugin;

    @BeforeEach
    void start() throws Exception {
        host = new Host(dir);
        plugin = (CorePlugin) host.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    File file(String name) {
        return new File(dir, "plugins/Core/" + name);
    }

    StandinPlayer registered(String name) {
        StandinPlayer p = host.join(name, "127.0.0.1");
        say(p, "/register secret1 secret1");
        return p;
    }

    /** Joined and logged in, without the cost of a password hash, with the join prompt cleared. */
    StandinPlayer loggedIn(String name) {
        StandinPlayer p = host.join(name, "127.0.0.1");
        plugin.auth().markLoggedIn(p);
        p.messages.clear();
        return p;
    }

    Location at(double x, double y, double z) {
        return new Location(host.world, x, y, z);
    }

    /** Chats the line and returns what the player received meanwhile, one message a line. */
    String say(StandinPlayer p, String line) {
        int before = p.messages.size();
        host.chat(p, line);
        return p.messages.subList(before, p.messages.size()).stream().map(PluginTest::plain).collect(Collectors.joining("\n"));
    }

    static String plain(Component c) {
        StringBuilder out = new StringBuilder(c instanceof TextComponent t ? t.content() : "");
        c.children().forEach(child -> out.append(plain(child)));
        return out.toString();
    }

    static String all(StandinPlayer p) {
        return p.messages.stream().map(PluginTest::plain).collect(Collectors.joining("\n"));
    }
}
