// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType() {};
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType() {};
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType() {};
    public static final PotionEffectType LEVITATION = new PotionEffectType() {};
}
