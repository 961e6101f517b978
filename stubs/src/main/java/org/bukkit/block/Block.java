// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    boolean isPassable();

    World getWorld();

    Location getLocation();
}
