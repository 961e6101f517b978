// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;

public interface Entity {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    BoundingBox getBoundingBox();

    boolean teleport(Location location);

    boolean isInWater();

    boolean isInLava();

    boolean isInsideVehicle();
}
