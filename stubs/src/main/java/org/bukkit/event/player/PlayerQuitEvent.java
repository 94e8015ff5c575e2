// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Has no quit message or reason, unlike Paper's event.
 */
public final class PlayerQuitEvent {

    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
