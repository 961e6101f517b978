// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;
    private final Player player;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public BlockPlaceEvent(Block placed, Player player) { this.placed = placed; this.player = player; }

    public Block getBlockPlaced() { return placed; }

    public Player getPlayer() { return player; }
}
