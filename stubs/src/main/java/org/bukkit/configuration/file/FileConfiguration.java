// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Dotted paths over nested maps; a value passed with a default ignores the defaults' file. */
@SuppressWarnings("unchecked")
public abstract class FileConfiguration implements ConfigurationSection {
    private final Map<String, Object> map;
    private FileConfiguration defaults;

    FileConfiguration(Map<String, Object> map) { this.map = map; }

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> m = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) {
                if (!create) return null;
                m.put(parts[i], next = new LinkedHashMap<String, Object>());
            }
            m = (Map<String, Object>) next;
        }
        return m;
    }

    private static String leaf(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    private Object raw(String path) {
        Map<String, Object> m = parent(path, false);
        return m == null ? null : m.get(leaf(path));
    }

    public Object get(String path) {
        Object v = raw(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    public void set(String path, Object value) {
        Map<String, Object> m = parent(path, value != null);
        if (value != null) m.put(leaf(path), value);
        else if (m != null) m.remove(leaf(path));
    }

    public boolean contains(String path) { return get(path) != null; }

    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    /**
     * Only this file's own values are read: a section that exists only in the defaults gives null
     * here, whereas Bukkit creates an empty section for it.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        return raw(path) instanceof Map<?, ?> m ? new YamlConfiguration((Map<String, Object>) m) : null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        keys(map, "", deep, out);
        return out;
    }

    private static void keys(Map<String, Object> m, String prefix, boolean deep, Set<String> out) {
        m.forEach((k, v) -> {
            out.add(prefix + k);
            if (deep && v instanceof Map) keys((Map<String, Object>) v, prefix + k + ".", true, out);
        });
    }

    public String getString(String path, String def) {
        Object v = raw(path);
        return v == null || v instanceof Map ? def : v.toString();
    }

    public int getInt(String path, int def) { return raw(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) { return raw(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return raw(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }

    public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(plain(map)));
    }

    private static Object plain(Object v) {
        if (v instanceof Location l) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("==", "org.bukkit.Location");
            m.put("world", l.getWorld().getName());
            m.put("x", l.getX());
            m.put("y", l.getY());
            m.put("z", l.getZ());
            m.put("pitch", (double) l.getPitch());
            m.put("yaw", (double) l.getYaw());
            return m;
        }
        if (!(v instanceof Map<?, ?> map)) return v;
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, x) -> out.put(k.toString(), plain(x)));
        return out;
    }
}
