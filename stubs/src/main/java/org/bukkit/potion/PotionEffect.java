// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.potion;

public class PotionEffect {
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this.amplifier = amplifier; }

    public int getAmplifier() { return amplifier; }
}
