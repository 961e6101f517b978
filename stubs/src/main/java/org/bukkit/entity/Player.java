// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Paper's Player extends Entity through HumanEntity and LivingEntity, where several of these
 * methods live.
 */
public interface Player extends Entity, OfflinePlayer, CommandSender {
    InetSocketAddress getAddress();

    Location getEyeLocation();

    void kick(Component message);

    void playerListName(Component name);

    PlayerInventory getInventory();

    GameMode getGameMode();

    PotionEffect getPotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    boolean getAllowFlight();

    boolean isFlying();

    boolean isGliding();

    boolean isRiptiding();

    boolean isSwimming();

    boolean isClimbing();
}
