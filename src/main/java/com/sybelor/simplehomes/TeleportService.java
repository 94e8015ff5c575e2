package com.sybelor.simplehomes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Teleports players after a delay, and keeps at most one teleport pending per player.
 */
final class TeleportService {

    private final SimpleCommandsPlugin plugin;
    /**
     * Only the server thread uses this set, because runTaskLater runs its task there too.
     */
    private final Set<UUID> pendingTeleports = new HashSet<>();

    TeleportService(SimpleCommandsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Uses the configured default delay.
     */
    void teleport(Player player, Location destination, String message) {
        teleport(player, destination, message, plugin.getTeleportDelayTicks(), plugin.getTeleportDelaySeconds());
    }

    void teleport(Player player, Location destination, String message, long delayTicks, double delaySeconds) {
        // Refused rather than replaced, so the first teleport's timer stays the only one.
        if (hasPendingTeleport(player)) {
            player.sendMessage(ChatColor.RED + "You already have a teleport pending.");
            return;
        }

        // A delay that rounds to 0 ticks, or is negative, teleports at once and leaves nothing
        // pending.
        if (delayTicks <= 0) {
            player.teleport(destination);
            player.sendMessage(message);
            return;
        }

        // Marked before scheduling, so any teleport asked for during the delay is refused.
        pendingTeleports.add(player.getUniqueId());
        player.sendMessage(ChatColor.YELLOW + "Teleporting in " + TpaCommand.formatSeconds(delaySeconds) + ".");
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Cleared whether or not the player is still online, so the entry goes even for a
            // player who has quit.
            pendingTeleports.remove(player.getUniqueId());
            // A player who left in the meantime stays where they logged out.
            if (player.isOnline()) {
                player.teleport(destination);
                player.sendMessage(message);
            }
        }, delayTicks);
    }

    boolean hasPendingTeleport(Player player) {
        return pendingTeleports.contains(player.getUniqueId());
    }
}
