// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Set<Audience> viewers;
    /**
     * Paper's chat event also lets listeners replace the message; here it stays fixed.
     */
    private final Component message;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public AsyncChatEvent(Player player, Set<Audience> viewers, Component message) {
        super(player);
        this.viewers = viewers;
        this.message = message;
    }

    public Set<Audience> viewers() { return viewers; }

    public Component message() { return message; }
}
