// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public enum DamageCause { ENTITY_ATTACK, DROWNING, FIRE_TICK, STARVATION, POISON, WITHER, FREEZE }

    private final DamageCause cause;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public EntityDamageEvent(Entity damagee, DamageCause cause) { super(damagee); this.cause = cause; }

    public DamageCause getCause() { return cause; }
}
