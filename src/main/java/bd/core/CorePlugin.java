/*
 * Serves as the plugin entry point. On enable it upgrades config.yml when needed, loads data.yml
 * into memory, builds the managers, registers the listeners, binds one shared `CommandHandler` to
 * each listed command, and starts the announcer and op-tag tasks. The managers are built before
 * the handler because its constructor reads them, and the in-memory data is exposed through
 * `data()` and written back by `save()`.
 */
package bd.core;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CorePlugin extends JavaPlugin {

    /**
     * Each name must also be declared as a command in plugin.yml; names that are not declared
     * return null from `getCommand` and are skipped.
     */
    private static final String[] COMMANDS = {
            "register", "login", "changepassword", "authreset", "coreauth",
            "spawn", "setspawn", "sethome", "home", "delhome", "homes",
            "warp", "warps", "setwarp", "delwarp",
            "tpa", "tpahere", "tpaccept", "tpdeny", "back", "rtp",
            "msg", "reply", "ignore"
    };

    /** config.yml version this plugin expects */
    private static final int CONFIG_VERSION = 4;

    private File dataFile;
    private YamlConfiguration data;

    private AuthManager auth;
    private TeleportManager tp;
    private IgnoreManager ignores;
    private Announcer announcer;
    private OpTag opTag;

    @Override
    public void onEnable() {
        // Runs first so every later reader of `getConfig()` sees the upgraded file.
        prepareConfig();
        dataFile = new File(getDataFolder(), "data.yml");
        // A missing data.yml loads as an empty configuration, so spawn, homes and warps all start
        // unset.
        data = YamlConfiguration.loadConfiguration(dataFile);

        auth = new AuthManager(this);
        tp = new TeleportManager(this);
        ignores = new IgnoreManager(this);
        announcer = new Announcer(this);
        opTag = new OpTag(this);

        var pm = Bukkit.getPluginManager();
        pm.registerEvents(new AuthListener(this), this);
        pm.registerEvents(tp, this);
        pm.registerEvents(new AntiCheat(this), this);
        pm.registerEvents(new CommandBlocker(this), this);
        pm.registerEvents(new ChatFilter(this), this);
        pm.registerEvents(opTag, this);

        CommandHandler handler = new CommandHandler(this);
        for (String name : COMMANDS) {
            PluginCommand cmd = getCommand(name);
            // A single handler instance serves every command, so its reply map is shared across
            // all of them.
            if (cmd != null) {
                cmd.setExecutor(handler);
                cmd.setTabCompleter(handler);
            }
        }

        announcer.start();
        opTag.start();
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows a failed enable, where these fields were
        // never assigned.
        if (announcer != null) announcer.stop();
        if (opTag != null) opTag.stop();
        save();
    }

    /** Reloads config and restarts the background tasks. */
    public void reloadAll() {
        // Only config.yml is reread; the in-memory data.yml is kept as it is.
        reloadConfig();
        ignores.reloadSettings();
        announcer.start();
        opTag.start();
    }

    /**
     * Makes sure config.yml matches the plugin's expected version. When it is outdated the
     * old file is backed up and a fresh one is written, keeping any values you had set that
     * still exist. Anticheat tuning is reset to the new, stricter defaults.
     */
    private void prepareConfig() {
        File configFile = new File(getDataFolder(), "config.yml");

        if (configFile.exists()) {
            YamlConfiguration old = YamlConfiguration.loadConfiguration(configFile);
            // A file without "config-version" counts as version 0, so it is always upgraded.
            if (old.getInt("config-version", 0) < CONFIG_VERSION) {
                File backup = new File(getDataFolder(), "config-old-backup.yml");
                // An old backup is removed first, because `File.renameTo` can fail when the
                // destination already exists.
                if (backup.exists()) backup.delete();

                if (configFile.renameTo(backup)) {
                    saveDefaultConfig();
                    reloadConfig();

                    // Carry over the non-anticheat settings the owner had configured.
                    for (String key : old.getKeys(true)) {
                        if (key.startsWith("anticheat") || key.equals("config-version")) continue;
                        if (old.isConfigurationSection(key)) continue;
                        if (getConfig().contains(key) && !getConfig().isConfigurationSection(key)) {
                            getConfig().set(key, old.get(key));
                        }
                    }
                    saveConfig();
                    getLogger().info("Old config.yml backed up to config-old-backup.yml. "
                            + "New v" + CONFIG_VERSION + " config created (anticheat reset to stricter defaults).");
                    return;
                }
                // If the rename fails, the following `saveDefaultConfig` leaves the existing file
                // untouched.
                getLogger().warning("Could not back up the old config.yml; using it as it is.");
            }
        }
        saveDefaultConfig();
    }

    public YamlConfiguration data() {
        return data;
    }

    public AuthManager auth() {
        return auth;
    }

    public TeleportManager tp() {
        return tp;
    }

    public IgnoreManager ignores() {
        return ignores;
    }

    /** Resolves a colour by name (e.g. "blue", "gold"), falling back to a default when unknown or null. */
    public NamedTextColor color(String name, NamedTextColor fallback) {
        if (name == null) return fallback;
        // The name is trimmed and lowercased before lookup, so " Gold " resolves like "gold".
        NamedTextColor result = NamedTextColor.NAMES.value(name.trim().toLowerCase(Locale.ROOT));
        return result != null ? result : fallback;
    }

    public void save() {
        try {
            // A failed write is logged and not rethrown, so callers keep running with the unsaved
            // in-memory data.
            data.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }

    public void msg(CommandSender sender, String message, NamedTextColor color) {
        sender.sendMessage(Component.text(message, color));
    }

    public void sendWelcome(Player player) {
        // A missing, empty or blank message sends nothing; otherwise each "%player%" is replaced
        // with the player's name.
        String welcome = getConfig().getString("welcome-message", "");
        if (welcome != null && !welcome.isBlank()) {
            msg(player, welcome.replace("%player%", player.getName()), NamedTextColor.AQUA);
        }
    }
}
