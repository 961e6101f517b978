// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit;

public interface Tag<T extends Keyed> {
    Tag<Material> BEDS = m -> m.name().endsWith("_BED");
    Tag<Material> FENCES = m -> m.name().endsWith("_FENCE");
    Tag<Material> WALLS = m -> m.name().endsWith("_WALL");
    Tag<Material> FENCE_GATES = m -> m.name().endsWith("_FENCE_GATE");

    boolean isTagged(T item);
}
