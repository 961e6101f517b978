// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
