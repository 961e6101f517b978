// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.yaml.snakeyaml.Yaml;

import standin.Host;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    YamlConfiguration(Map<String, Object> map) { super(map); }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(tree(new Yaml().load(reader)));
    }

    /** Nested maps with string keys; a map marked as a Location becomes one, as Bukkit stores it. */
    private static Map<String, Object> tree(Object yaml) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (yaml instanceof Map<?, ?> map) map.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m
                ? ("org.bukkit.Location".equals(m.get("==")) ? location(m) : tree(m)) : v));
        return out;
    }

    private static Location location(Map<?, ?> m) {
        return new Location(Host.current.world, num(m, "x"), num(m, "y"), num(m, "z"),
                (float) num(m, "yaw"), (float) num(m, "pitch"));
    }

    private static double num(Map<?, ?> m, String key) { return ((Number) m.get(key)).doubleValue(); }
}
