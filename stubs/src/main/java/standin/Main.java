// Start of the stand-in Paper server (stubs/), not the real server: loads the plug-in jar named as
// the first argument, then acts out one line of standard input at a time (README lists the verbs).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.Material;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("."));
        host.out = System.out;
        host.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                run(host, line.trim());
            } catch (NumberFormatException e) {
                System.out.println("bad number: " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("can't do that: " + e.getMessage());
            }
        }
        host.stop();
    }

    private static void run(Host h, String line) throws InterruptedException {
        String[] w = line.split(" +");
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            h.dispatch(h.console, line.substring(1));
            return;
        }
        switch (w[0]) {
            case "join" -> h.join(w[1], w.length > 2 ? w[2] : "127.0.0.1");
            case "quit" -> h.quit(h.online(w[1]));
            case "chat" -> h.chat(h.online(w[1]), line.split(" +", 3)[2]);
            case "op", "deop" -> h.player(w[1]).op = w[0].equals("op");
            case "perm" -> h.player(w[1]).perms.add(w[2]);
            case "move" -> {
                StandinPlayer p = h.online(w[1]);
                Location to = new Location(h.world, num(w[2]), num(w[3]), num(w[4]),
                        w.length > 6 ? (float) num(w[5]) : p.location.getYaw(), w.length > 6 ? (float) num(w[6]) : p.location.getPitch());
                h.move(p, to);
                Location at = p.location;
                if (p.online && !Host.same(at, to))
                    System.out.printf(Locale.ROOT, "[%s] set back to %.2f %.2f %.2f%n", p.getName(), at.getX(), at.getY(), at.getZ());
            }
            case "setblock" -> h.world.set(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), material(w[4]));
            case "attack" -> report(w[1], "attack", h.attack(h.online(w[1]), h.online(w[2])));
            case "break" -> report(w[1], "break", h.breakBlock(h.online(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
            case "place" -> report(w[1], "place", h.place(h.online(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), material(w[5])));
            case "die" -> h.die(h.online(w[1]));
            case "tab" -> System.out.println("[" + w[1] + "] tab: " + h.tab(h.online(w[1]), line.split(" +", 3)[2]));
            case "commands" -> System.out.println("[" + w[1] + "] commands: " + h.commandList(h.online(w[1])));
            case "list" -> h.online().forEach(p -> System.out.println(p.getName() + ": "
                    + (p.listName == null ? p.getName() : MiniMessage.miniMessage().serialize(p.listName))));
            case "wait" -> {
                long ms = Long.parseLong(w[1]);
                // Time and ticks meet only here: "wait 1000" sleeps one second and then runs 20
                // ticks back to back, where a real server spreads them evenly over that second.
                Thread.sleep(ms);
                h.tick(ms / 50);
            }
            case "tick" -> h.tick(Long.parseLong(w[1]));
            default -> System.out.println("unknown verb: " + w[0]);
        }
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static Material material(String s) { return Material.valueOf(s.toUpperCase(Locale.ROOT)); }

    private static void report(String name, String what, boolean done) {
        if (!done) System.out.println("[" + name + "] " + what + " cancelled");
    }
}
