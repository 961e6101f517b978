// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDismountEvent extends EntityEvent {
    public EntityDismountEvent(Entity what) { super(what); }
}
