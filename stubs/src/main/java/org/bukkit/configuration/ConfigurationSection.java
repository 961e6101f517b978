// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
}
