// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit;

public enum Material implements Keyed {
    AIR, STONE, WATER, LAVA, LADDER, COBWEB, POWDER_SNOW, SLIME_BLOCK, ICE, PACKED_ICE, BLUE_ICE, FROSTED_ICE, ELYTRA, MACE,
    WIND_CHARGE
}
