// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityToggleGlideEvent extends EntityEvent {
    public EntityToggleGlideEvent(Entity what) { super(what); }
}
