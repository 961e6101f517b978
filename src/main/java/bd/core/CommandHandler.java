/*
 * Routes every command this plugin handles to a private handler method and offers first-argument
 * tab completion. `onCommand` lets `authreset` and `coreauth` run from any sender, requires a
 * player for the rest, and catches any exception so the sender gets a generic error while the log
 * gets the exception text. Homes and warps are Locations in the plugin's data YAML under
 * "homes.<uuid>.<name>" and "warps.<name>", and each change is followed by `plugin.save()`. Login
 * state, teleport requests and back locations go through the managers fetched in the constructor,
 * while reply partners live in a map held only in memory.
 */
package bd.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class CommandHandler implements CommandExecutor, TabCompleter {

    /**
     * Names are lowercased before matching, so "MyHome" is accepted as "myhome"; the allowed
     * characters exclude dots, which would otherwise split the name into nested YAML path
     * segments.
     */
    private static final Pattern NAME = Pattern.compile("[a-z0-9_-]{1,16}");
    private static final NamedTextColor RED = NamedTextColor.RED;
    private static final NamedTextColor GREEN = NamedTextColor.GREEN;
    private static final NamedTextColor YELLOW = NamedTextColor.YELLOW;

    private final CorePlugin plugin;
    private final AuthManager auth;
    private final TeleportManager tp;
    /** who last messaged whom, for /reply */
    private final Map<UUID, UUID> lastMessaged = new HashMap<>();

    public CommandHandler(CorePlugin plugin) {
        this.plugin = plugin;
        // Both managers are read once here, so the plugin must have created them before
        // constructing this handler; `CorePlugin.onEnable` does that.
        this.auth = plugin.auth();
        this.tp = plugin.tp();
    }

    private void msg(CommandSender s, String message, NamedTextColor color) {
        plugin.msg(s, message, color);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // `getName()` is the registered command name rather than the typed label, so aliases reach
        // the same case below.
        String name = command.getName().toLowerCase();
        try {
            // Console-capable commands
            if (name.equals("authreset")) { authReset(sender, args); return true; }
            if (name.equals("coreauth")) { admin(sender, args); return true; }

            if (!(sender instanceof Player player)) {
                msg(sender, "Players only.", RED);
                return true;
            }

            switch (name) {
                case "register" -> register(player, args);
                case "login" -> login(player, args);
                case "changepassword" -> changePassword(player, args);
                case "spawn" -> spawn(player);
                case "setspawn" -> setSpawn(player);
                case "sethome" -> setHome(player, args);
                case "home" -> home(player, args);
                case "delhome" -> delHome(player, args);
                case "homes" -> listHomes(player);
                case "warp" -> warp(player, args);
                case "warps" -> listWarps(player);
                case "setwarp" -> setWarp(player, args);
                case "delwarp" -> delWarp(player, args);
                case "tpa" -> tpa(player, args, false);
                case "tpahere" -> tpa(player, args, true);
                case "tpaccept" -> tpAccept(player);
                case "tpdeny" -> tpDeny(player);
                case "back" -> back(player);
                case "rtp" -> tp.rtp(player);
                case "msg" -> privateMessage(player, args);
                case "reply" -> reply(player, args);
                case "ignore" -> ignore(player, args);
                // Returning false makes Bukkit print the usage text declared for the command.
                default -> {
                    return false;
                }
            }
        } catch (Exception e) {
            msg(sender, "Something went wrong.", RED);
            plugin.getLogger().severe(e.toString());
        }
        return true;
    }

    // ---------- Auth ----------

    private void register(Player player, String[] args) throws Exception {
        // The checks run in a fixed order (already registered, argument count, match, minimum
        // length), so a registered player never has their typed passwords examined.
        UUID id = player.getUniqueId();
        if (auth.isRegistered(id)) {
            msg(player, "You are already registered. Use /login.", RED);
            return;
        }
        if (args.length != 2) {
            msg(player, "Usage: /register <password> <password>", RED);
            return;
        }
        if (!args[0].equals(args[1])) {
            msg(player, "Passwords do not match.", RED);
            return;
        }
        // The length is counted in Java chars with a default of 6, so "abc12" is rejected and
        // "abc123" passes.
        int min = plugin.getConfig().getInt("auth.min-password-length", 6);
        if (args[0].length() < min) {
            msg(player, "Password must be at least " + min + " characters.", RED);
            return;
        }

        auth.setPassword(id, args[0]);
        // The player counts as logged in straight after the password is stored, with no separate
        // /login.
        auth.markLoggedIn(player);
        msg(player, "Registered and logged in.", GREEN);
        plugin.sendWelcome(player);
        // The teleport is skipped when no spawn is stored, unlike /spawn, which falls back to the
        // world spawn.
        if (plugin.getConfig().getBoolean("spawn.teleport-on-register", true)) {
            Location spawn = plugin.data().getLocation("spawn");
            if (spawn != null) player.teleport(spawn);
        }
    }

    private void login(Player player, String[] args) {
        UUID id = player.getUniqueId();
        // Logged-in state is checked before registration, so a session that is already active
        // never reaches the password check.
        if (auth.isLoggedIn(player)) {
            msg(player, "You are already logged in.", YELLOW);
            return;
        }
        if (!auth.isRegistered(id)) {
            msg(player, "You are not registered. Use /register.", RED);
            return;
        }
        if (args.length != 1) {
            msg(player, "Usage: /login <password>", RED);
            return;
        }
        if (auth.verify(id, args[0])) {
            auth.markLoggedIn(player);
            msg(player, "Logged in. Welcome back!", GREEN);
            plugin.sendWelcome(player);
        } else {
            // The failure count comes back from `addFail`; with the default max of 5, failures 1
            // to 4 show "(n/5)" and the fifth kicks the player.
            int max = plugin.getConfig().getInt("auth.max-failed-attempts", 5);
            int fails = auth.addFail(id);
            if (fails >= max) {
                player.kick(Component.text("Too many wrong passwords.", RED));
            } else {
                msg(player, "Wrong password (" + fails + "/" + max + ").", RED);
            }
        }
    }

    private void changePassword(Player player, String[] args) throws Exception {
        if (args.length != 2) {
            msg(player, "Usage: /changepassword <old> <new>", RED);
            return;
        }
        // The old password must verify before the new one's length is checked; the new password is
        // typed only once.
        if (!auth.verify(player.getUniqueId(), args[0])) {
            msg(player, "Old password is wrong.", RED);
            return;
        }
        int min = plugin.getConfig().getInt("auth.min-password-length", 6);
        if (args[1].length() < min) {
            msg(player, "New password must be at least " + min + " characters.", RED);
            return;
        }
        auth.setPassword(player.getUniqueId(), args[1]);
        msg(player, "Password changed.", GREEN);
    }

    private void authReset(CommandSender sender, String[] args) {
        if (!sender.hasPermission("coreauth.admin")) {
            msg(sender, "No permission.", RED);
            return;
        }
        if (args.length != 1) {
            msg(sender, "Usage: /authreset <player>", RED);
            return;
        }
        // Resolves only names the server has cached from earlier joins; otherwise null is returned
        // and the reset stops here.
        OfflinePlayer target = Bukkit.getOfflinePlayerIfCached(args[0]);
        if (target == null) {
            msg(sender, "Player not found (they must have joined before).", RED);
            return;
        }
        // `remove` returning false means no stored password existed for that UUID, so nothing
        // changed.
        if (!auth.remove(target.getUniqueId())) {
            msg(sender, "That player is not registered.", RED);
            return;
        }
        msg(sender, "Password reset for " + args[0] + ". They must register again.", GREEN);
        Player online = Bukkit.getPlayer(target.getUniqueId());
        // A target who is online is prompted right away, since their stored password is now gone.
        if (online != null) auth.prompt(online);
    }

    private void admin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("coreauth.admin")) {
            msg(sender, "No permission.", RED);
            return;
        }
        // Accepts only the single word "reload" in any case; anything else shows the usage.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reloadAll();
            msg(sender, "Config reloaded.", GREEN);
        } else {
            msg(sender, "Usage: /coreauth reload", RED);
        }
    }

    // ---------- Spawn ----------

    private void spawn(Player player) {
        Location spawn = plugin.data().getLocation("spawn");
        // Without a stored spawn, the spawn of the world the player is currently in is used.
        if (spawn == null) spawn = player.getWorld().getSpawnLocation();
        tp.teleport(player, spawn, "spawn");
    }

    private void setSpawn(Player player) {
        // Stores the full Location, including world, yaw and pitch, and writes data.yml at once.
        plugin.data().set("spawn", player.getLocation());
        plugin.save();
        msg(player, "Spawn set.", GREEN);
    }

    // ---------- Homes ----------

    private Set<String> homeNames(UUID id) {
        // `getKeys(false)` gives only the direct children of this player's section, meaning the
        // home names; when the player has no section, an empty set is returned instead of null.
        ConfigurationSection section = plugin.data().getConfigurationSection("homes." + id);
        return section == null ? new LinkedHashSet<>() : section.getKeys(false);
    }

    private String homePath(Player player, String homeName) {
        return "homes." + player.getUniqueId() + "." + homeName;
    }

    private void setHome(Player player, String[] args) {
        // With no argument the name "home" is used, so a bare /sethome and a bare /home refer to
        // the same entry.
        String name = (args.length > 0 ? args[0] : "home").toLowerCase();
        if (!NAME.matcher(name).matches()) {
            msg(player, "Home names: 1-16 letters, numbers, - or _.", RED);
            return;
        }
        Set<String> homes = homeNames(player.getUniqueId());
        int max = plugin.getConfig().getInt("homes.max-homes", 3);
        // The limit applies only to new names, so overwriting an existing home is always allowed;
        // with max 3 and homes a, b, c, "/sethome a" succeeds and "/sethome d" is refused unless
        // the player has the unlimited permission.
        if (!homes.contains(name) && !player.hasPermission("coreauth.homes.unlimited")
                && homes.size() >= max) {
            msg(player, "You can only have " + max + " homes. Use /delhome first.", RED);
            return;
        }
        plugin.data().set(homePath(player, name), player.getLocation());
        plugin.save();
        msg(player, "Home '" + name + "' set.", GREEN);
    }

    private void home(Player player, String[] args) {
        Set<String> homes = homeNames(player.getUniqueId());
        if (homes.isEmpty()) {
            msg(player, "You have no homes. Use /sethome.", RED);
            return;
        }
        // Name resolution order: an explicit argument, then a home called "home", then the only
        // home if there is exactly one; otherwise the list is shown and nothing is teleported.
        String name;
        if (args.length > 0) {
            name = args[0].toLowerCase();
        } else if (homes.contains("home")) {
            name = "home";
        } else if (homes.size() == 1) {
            name = homes.iterator().next();
        } else {
            msg(player, "Your homes: " + String.join(", ", homes), YELLOW);
            return;
        }
        // null covers a typed name that is not stored, as well as a stored value that does not
        // read as a Location.
        Location loc = plugin.data().getLocation(homePath(player, name));
        if (loc == null) {
            msg(player, "Home not found. Your homes: " + String.join(", ", homes), RED);
            return;
        }
        tp.teleport(player, loc, "home '" + name + "'");
    }

    private void delHome(Player player, String[] args) {
        if (args.length != 1) {
            msg(player, "Usage: /delhome <name>", RED);
            return;
        }
        String name = args[0].toLowerCase();
        // Existence is checked against the key set first, so deleting an unknown name saves
        // nothing.
        if (!homeNames(player.getUniqueId()).contains(name)) {
            msg(player, "Home not found.", RED);
            return;
        }
        // Setting a path to null removes the key from the YAML, which also drops it from
        // `homeNames`.
        plugin.data().set(homePath(player, name), null);
        plugin.save();
        msg(player, "Home '" + name + "' deleted.", GREEN);
    }

    private void listHomes(Player player) {
        Set<String> homes = homeNames(player.getUniqueId());
        if (homes.isEmpty()) msg(player, "You have no homes.", YELLOW);
        else msg(player, "Your homes: " + String.join(", ", homes), YELLOW);
    }

    // ---------- Warps ----------

    private Set<String> warpNames() {
        ConfigurationSection section = plugin.data().getConfigurationSection("warps");
        return section == null ? new LinkedHashSet<>() : section.getKeys(false);
    }

    private void warp(Player player, String[] args) {
        if (args.length != 1) {
            msg(player, "Usage: /warp <name>", RED);
            return;
        }
        String name = args[0].toLowerCase();
        // The lookup name is not checked against NAME; an unknown name simply yields null.
        Location loc = plugin.data().getLocation("warps." + name);
        if (loc == null) {
            msg(player, "Warp not found. Use /warps.", RED);
            return;
        }
        tp.teleport(player, loc, "warp '" + name + "'");
    }

    private void listWarps(Player player) {
        Set<String> warps = warpNames();
        if (warps.isEmpty()) msg(player, "There are no warps yet.", YELLOW);
        else msg(player, "Warps: " + String.join(", ", warps), YELLOW);
    }

    private void setWarp(Player player, String[] args) {
        if (args.length != 1) {
            msg(player, "Usage: /setwarp <name>", RED);
            return;
        }
        String name = args[0].toLowerCase();
        if (!NAME.matcher(name).matches()) {
            msg(player, "Warp names: 1-16 letters, numbers, - or _.", RED);
            return;
        }
        // An existing warp with the same name is overwritten without notice.
        plugin.data().set("warps." + name, player.getLocation());
        plugin.save();
        msg(player, "Warp '" + name + "' set.", GREEN);
    }

    private void delWarp(Player player, String[] args) {
        if (args.length != 1) {
            msg(player, "Usage: /delwarp <name>", RED);
            return;
        }
        String name = args[0].toLowerCase();
        // Same pattern as `delHome`: the key must exist before it is removed and the file saved.
        if (!warpNames().contains(name)) {
            msg(player, "Warp not found.", RED);
            return;
        }
        plugin.data().set("warps." + name, null);
        plugin.save();
        msg(player, "Warp '" + name + "' deleted.", GREEN);
    }

    // ---------- Teleport requests ----------

    private void tpa(Player player, String[] args, boolean here) {
        if (args.length != 1) {
            msg(player, "Usage: /" + (here ? "tpahere" : "tpa") + " <player>", RED);
            return;
        }
        // Only an online player whose full name matches is found; partial names do not resolve.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msg(player, "Player not found.", RED);
            return;
        }
        if (target.equals(player)) {
            msg(player, "You can't teleport to yourself.", RED);
            return;
        }
        // Requests can only be sent to players who have logged in.
        if (!auth.isLoggedIn(target)) {
            msg(player, "That player has not logged in yet.", RED);
            return;
        }
        if (plugin.ignores().isBlocked(target, player)) {
            msg(player, "That player is not accepting requests from you.", RED);
            return;
        }
        // The expiry is an absolute time in epoch milliseconds; with the default 60 it is now +
        // 60000, and the 1000L keeps the multiplication in long so large configured values do not
        // overflow int.
        int expire = plugin.getConfig().getInt("teleport.tpa-expire-seconds", 60);
        TeleportManager.Request request = new TeleportManager.Request(
                player.getUniqueId(), here, System.currentTimeMillis() + expire * 1000L);
        // Requests are stored under the target's UUID, because the target answers with /tpaccept
        // or /tpdeny.
        tp.putRequest(target.getUniqueId(), request);

        msg(player, "Request sent to " + target.getName() + ".", GREEN);
        msg(target, (here
                ? player.getName() + " wants you to teleport to them. Type /tpaccept or /tpdeny."
                : player.getName() + " wants to teleport to you. Type /tpaccept or /tpdeny."), YELLOW);
    }

    private void tpAccept(Player player) {
        // A null from `takeRequest` means there is nothing pending to act on.
        TeleportManager.Request request = tp.takeRequest(player.getUniqueId());
        if (request == null) {
            msg(player, "You have no pending teleport request.", RED);
            return;
        }
        Player sender = Bukkit.getPlayer(request.from());
        // The requester must still be online, because their Location is needed to move them or to
        // move the accepter to them.
        if (sender == null) {
            msg(player, "That player is no longer online.", RED);
            return;
        }
        msg(sender, player.getName() + " accepted your request.", GREEN);
        // For /tpahere the accepting player moves to the requester; for /tpa the requester moves
        // to the accepter, using positions read at accept time.
        if (request.here()) {
            tp.teleport(player, sender.getLocation(), sender.getName());
        } else {
            tp.teleport(sender, player.getLocation(), player.getName());
        }
    }

    private void tpDeny(Player player) {
        TeleportManager.Request request = tp.takeRequest(player.getUniqueId());
        if (request == null) {
            msg(player, "You have no pending teleport request.", RED);
            return;
        }
        msg(player, "Request denied.", YELLOW);
        // The refusal is only reported to the requester if they are still online.
        Player sender = Bukkit.getPlayer(request.from());
        if (sender != null) msg(sender, player.getName() + " denied your request.", RED);
    }

    private void back(Player player) {
        Location back = tp.getBack(player.getUniqueId());
        if (back == null) {
            msg(player, "You have no previous location.", RED);
            return;
        }
        tp.teleport(player, back, "your previous location");
    }

    // ---------- Messages ----------

    private void privateMessage(Player player, String[] args) {
        if (args.length < 2) {
            msg(player, "Usage: /msg <player> <message>", RED);
            return;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msg(player, "Player not found.", RED);
            return;
        }
        // The message is every argument after the player name, joined with single spaces.
        String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        sendPrivate(player, target, text);
    }

    private void reply(Player player, String[] args) {
        if (args.length < 1) {
            msg(player, "Usage: /reply <message>", RED);
            return;
        }
        // The partner is stored as a UUID and resolved again here, so a partner who has logged off
        // yields null and the reply is refused.
        UUID targetId = lastMessaged.get(player.getUniqueId());
        Player target = targetId == null ? null : Bukkit.getPlayer(targetId);
        if (target == null) {
            msg(player, "Nobody to reply to.", RED);
            return;
        }
        sendPrivate(player, target, String.join(" ", args));
    }

    private void sendPrivate(Player player, Player target, String text) {
        // Both /msg and /reply pass through these two checks, so neither can reach a player who
        // has not logged in or who blocks the sender.
        if (!auth.isLoggedIn(target)) {
            msg(player, "That player has not logged in yet.", RED);
            return;
        }
        if (plugin.ignores().isBlocked(target, player)) {
            msg(player, "That player is not accepting messages from you.", RED);
            return;
        }
        Component mine = Component.text(
                "[You -> " + target.getName() + "] " + text, NamedTextColor.LIGHT_PURPLE);
        Component theirs = Component.text(
                "[" + player.getName() + " -> You] " + text, NamedTextColor.LIGHT_PURPLE);
        player.sendMessage(mine);
        target.sendMessage(theirs);
        // Both directions are recorded so either side can /reply: after A messages B, B's reply
        // goes to A, and a later message from C to B points B's reply at C.
        lastMessaged.put(player.getUniqueId(), target.getUniqueId());
        lastMessaged.put(target.getUniqueId(), player.getUniqueId());
    }

    private void ignore(Player player, String[] args) {
        IgnoreManager ignores = plugin.ignores();
        if (args.length != 1) {
            msg(player, "Usage: /ignore <player> (use again to undo) or /ignore list", RED);
            return;
        }
        // "list" is matched first, case-insensitively, so that word is always treated as the
        // subcommand.
        if (args[0].equalsIgnoreCase("list")) {
            Set<UUID> list = ignores.list(player.getUniqueId());
            if (list.isEmpty()) {
                msg(player, "You are not ignoring anyone.", YELLOW);
                return;
            }
            List<String> names = new ArrayList<>();
            for (UUID id : list) {
                // Uses the UUID text when the server has no name for the player.
                String n = Bukkit.getOfflinePlayer(id).getName();
                names.add(n != null ? n : id.toString());
            }
            msg(player, "Ignoring: " + String.join(", ", names), YELLOW);
            return;
        }

        // An online match supplies the exact name for the messages; for offline players the typed
        // text is shown instead.
        Player online = Bukkit.getPlayerExact(args[0]);
        UUID targetId;
        String targetName;
        if (online != null) {
            targetId = online.getUniqueId();
            targetName = online.getName();
        } else {
            OfflinePlayer offline = Bukkit.getOfflinePlayerIfCached(args[0]);
            if (offline == null) {
                msg(player, "Player not found (they must have joined before).", RED);
                return;
            }
            targetId = offline.getUniqueId();
            targetName = args[0];
        }
        if (targetId.equals(player.getUniqueId())) {
            msg(player, "You can't ignore yourself.", RED);
            return;
        }
        // Ops are protected only when adding an ignore; an existing ignore of a player who later
        // became op can still be removed.
        if (!ignores.isIgnoring(player.getUniqueId(), targetId)
                && ignores.protectOps() && Bukkit.getOfflinePlayer(targetId).isOp()) {
            msg(player, "You can't ignore staff.", RED);
            return;
        }
        // `toggle` returning true means the target is now ignored, and false means the ignore was
        // removed.
        if (ignores.toggle(player.getUniqueId(), targetId)) {
            msg(player, "You are now ignoring " + targetName + ". Use /ignore " + targetName + " again to undo.", GREEN);
        } else {
            msg(player, "You are no longer ignoring " + targetName + ".", GREEN);
        }
    }

    // ---------- Tab completion ----------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> out = new ArrayList<>();
        // Only the first argument is completed; later positions get an empty list.
        if (args.length != 1) return out;
        switch (command.getName().toLowerCase()) {
            case "home", "delhome" -> {
                // Home names are only offered to players, since the console has no UUID to look
                // them up by.
                if (sender instanceof Player player) out.addAll(homeNames(player.getUniqueId()));
            }
            case "warp", "delwarp" -> out.addAll(warpNames());
            case "tpa", "tpahere", "msg", "authreset", "ignore" -> {
                for (Player p : Bukkit.getOnlinePlayers()) out.add(p.getName());
                // "list" is offered alongside player names only for /ignore.
                if (command.getName().equalsIgnoreCase("ignore")) out.add("list");
            }
            case "coreauth" -> out.add("reload");
            default -> {
            }
        }
        // Keeps only entries that start with the typed text, ignoring case, so "st" matches
        // "Steve" and "stone".
        return StringUtil.copyPartialMatches(args[0], out, new ArrayList<>());
    }
}
