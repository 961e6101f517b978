// Stand-in for the Paper server (stubs/), not the real server: loads a plug-in from its plugin.yml
// and plays the host's part for one flat world and the players acting in it.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Host implements PluginManager, BukkitScheduler {
    /** The server the Bukkit class answers for. */
    public static Host current;

    private static final Map<String, String> BUILTIN = Map.of(
            "plugins", "Plugins: ", "pl", "Plugins: ",
            "version", "This server runs a stand-in of Paper.", "ver", "This server runs a stand-in of Paper.");

    public final File root;
    public final StandinWorld world = new StandinWorld();
    public final Map<UUID, StandinPlayer> players = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    public final List<Component> consoleMessages = new ArrayList<>();
    /** Where each message a player or the console receives is printed; none when null. */
    public PrintStream out;
    public String pluginName;
    public JavaPlugin plugin;
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public final CommandSender console = new CommandSender() {
        public String getName() { return "CONSOLE"; }

        public boolean hasPermission(String node) { return true; }

        public void sendMessage(Component message) { consoleMessages.add(message); print("CONSOLE", message); }
    };

    private record Handler(Listener listener, Method method, EventHandler info) {}

    private static final class Task implements BukkitTask {
        final Runnable run;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable run, long next, long period) { this.run = run; this.next = next; this.period = period; }

        public void cancel() { cancelled = true; }
    }

    /** A server whose plugins/ folder lies under root. */
    public Host(File root) {
        this.root = root;
        current = this;
    }

    /** Reads plugin.yml through the loader, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        pluginName = (String) yml.get("name");
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, c) ->
                commands.put(name, new PluginCommand(name, (String) c.get("usage"), (String) c.get("permission"))));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((node, p) ->
                permissionDefaults.put(node, String.valueOf(p.get("default"))));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    void print(String who, Component message) {
        if (out != null) out.println("[" + who + "] " + MiniMessage.miniMessage().serialize(message));
    }

    boolean permitted(StandinPlayer p, String node) {
        if (p.perms.contains(node)) return true;
        // A default of "not op" matches no case and falls to the op check, so here it grants only
        // to ops, the reverse of Bukkit, where "not op" grants to everyone who is not an op.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            default -> p.isOp();
        };
    }

    // ---------- events and scheduler ----------

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a private or protected @EventHandler is never
        // registered here, whereas real Bukkit also picks up the listener class's own non-public
        // methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null) handlers.add(new Handler(listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Hands the event to each handler of its type, lowest priority first. */
    public <T extends Event> T call(T event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // An exception from a handler is rethrown here and the remaining handlers are
                // skipped, whereas a real server logs it and goes on to the next handler.
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable run, long delay, long period) {
        Task t = new Task(run, tick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    /** Runs n server ticks (20 a second). */
    public void tick(long n) {
        // Time moves only when tick is called; nothing runs on its own at 20 ticks a second as on
        // a real server.
        for (long i = 0; i < n; i++) {
            tick++;
            tasks.removeIf(t -> t.cancelled);
            for (Task t : List.copyOf(tasks)) {
                if (t.cancelled || t.next > tick) continue;
                t.next += t.period;
                t.run.run();
            }
        }
    }

    // ---------- players ----------

    public List<StandinPlayer> online() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    /** A player who has joined before (the user cache), or null. */
    public StandinPlayer find(String name) {
        for (StandinPlayer p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The player of that name, known from now on under the offline-mode UUID. */
    public StandinPlayer player(String name) {
        StandinPlayer p = find(name);
        if (p == null) {
            p = new StandinPlayer(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
            players.put(p.getUniqueId(), p);
        }
        return p;
    }

    public StandinPlayer getPlayer(UUID id) {
        StandinPlayer p = players.get(id);
        return p != null && p.online ? p : null;
    }

    public StandinPlayer getPlayerExact(String name) {
        StandinPlayer p = find(name);
        return p != null && p.online ? p : null;
    }

    public StandinPlayer getOfflinePlayer(UUID id) {
        return players.getOrDefault(id, new StandinPlayer(this, null, id));
    }

    /** The online player of that name; throws when there is none. */
    public StandinPlayer online(String name) {
        StandinPlayer p = getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** Joins from the address; a first join starts at the world spawn. */
    public StandinPlayer join(String name, String address) {
        StandinPlayer p = player(name);
        p.address = new InetSocketAddress(address, 25565);
        if (p.location == null) p.location = world.getSpawnLocation();
        p.online = true;
        call(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(StandinPlayer p) {
        call(new PlayerQuitEvent(p));
        p.online = false;
    }

    /** Chat as the client sends it: a line starting with / is a command. */
    public void chat(StandinPlayer p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent e = call(new PlayerCommandPreprocessEvent(p, text));
            if (!e.isCancelled()) dispatch(p, e.getMessage().substring(1));
            return;
        }
        Set<Audience> viewers = new LinkedHashSet<>(online());
        viewers.add(console);
        // The event fires on the calling thread here, not off the main thread as a real
        // AsyncChatEvent does, and the line below uses a fixed "<name> " prefix instead of the
        // event's renderer.
        AsyncChatEvent e = call(new AsyncChatEvent(p, viewers, Component.text(text)));
        if (e.isCancelled()) return;
        Component line = Component.text("<" + p.getName() + "> ").append(e.message());
        for (Audience a : e.viewers()) a.sendMessage(line);
    }

    /** One move; the player ends where the handlers leave it. */
    public void move(StandinPlayer p, Location to) {
        PlayerMoveEvent e = call(new PlayerMoveEvent(p, p.getLocation(), to.clone()));
        if (e.isCancelled()) return;
        if (same(e.getTo(), to)) p.location = e.getTo();
        else p.teleport(e.getTo());
    }

    public static boolean same(Location a, Location b) {
        return a.getX() == b.getX() && a.getY() == b.getY() && a.getZ() == b.getZ();
    }

    /** True when the hit went through. */
    public boolean attack(StandinPlayer p, StandinPlayer target) {
        return !call(new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK)).isCancelled();
    }

    public boolean breakBlock(StandinPlayer p, int x, int y, int z) {
        StandinBlock b = new StandinBlock(world, x, y, z);
        if (call(new BlockBreakEvent(b, p)).isCancelled()) return false;
        b.setType(Material.AIR);
        return true;
    }

    public boolean place(StandinPlayer p, int x, int y, int z, Material type) {
        StandinBlock b = new StandinBlock(world, x, y, z);
        if (call(new BlockPlaceEvent(b, p)).isCancelled()) return false;
        b.setType(type);
        return true;
    }

    /** Death, then respawn at the world spawn. */
    public void die(StandinPlayer p) {
        call(new PlayerDeathEvent(p));
        // Respawn is always at the world spawn here, and handlers cannot move it as
        // setRespawnLocation can on a real server.
        p.location = world.getSpawnLocation();
        call(new PlayerRespawnEvent(p));
    }

    // ---------- commands ----------

    private static String base(String label) {
        // Any prefix before the colon is dropped, so "other:home" still reaches the plug-in's home
        // command, whereas a real server resolves only known namespaces; aliases from plugin.yml
        // are not registered here either.
        return label.toLowerCase(Locale.ROOT).substring(label.indexOf(':') + 1);
    }

    /** Runs a command line (without the slash): the permission check, the executor, the usage on false. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        String label = base(words[0]);
        PluginCommand c = commands.get(label);
        if (c == null) {
            String text = BUILTIN.get(label);
            sender.sendMessage(Component.text(text == null ? "Unknown command. Type \"/help\" for help."
                    : text.startsWith("Plugins") ? text + pluginName : text));
            return;
        }
        if (c.getPermission() != null && !sender.hasPermission(c.getPermission())) {
            sender.sendMessage(Component.text("You do not have permission to use this command.", NamedTextColor.RED));
            return;
        }
        if (!c.getExecutor().onCommand(sender, c, label, Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(Component.text(c.getUsage().replace("<command>", label)));
    }

    /** Completions for a typed line such as "/home h". */
    public List<String> tab(CommandSender sender, String text) {
        String[] words = text.substring(1).split(" ", -1);
        PluginCommand c = commands.get(base(words[0]));
        if (c == null || c.getTabCompleter() == null) return List.of();
        return c.getTabCompleter().onTabComplete(sender, c, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The command names sent to the player, after PlayerCommandSendEvent. */
    public List<String> commandList(StandinPlayer p) {
        List<String> names = new ArrayList<>();
        String ns = pluginName.toLowerCase(Locale.ROOT) + ":";
        commands.forEach((name, c) -> {
            if (c.getPermission() == null || p.hasPermission(c.getPermission())) names.addAll(List.of(name, ns + name));
        });
        for (String name : BUILTIN.keySet()) names.addAll(List.of(name, "bukkit:" + name));
        call(new PlayerCommandSendEvent(p, names));
        return names;
    }
}
