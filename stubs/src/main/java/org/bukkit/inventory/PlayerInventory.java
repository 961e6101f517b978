// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();

    ItemStack getChestplate();
}
