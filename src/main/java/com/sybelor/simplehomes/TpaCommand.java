/*
 * Manages player-to-player teleport requests. /tpa and /tpahere store a pending request under the
 * target's UUID, and /tpaccept and /tpdeny resolve it. /tpaon and /tpaoff set a persistent
 * per-player flag that decides whether requests are accepted. A request leaves incomingRequests
 * when it is answered, when its expiry task runs, when the target opts out, or when either party
 * quits; until then the target cannot receive another. Accepted requests are handed to
 * TeleportService, which moves whichever player the request type selects.
 */
package com.sybelor.simplehomes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TpaCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * Fallback flag under a fixed namespace: isEnabled reads it only when enabledKey is absent,
     * and /tpaon removes it along with enabledKey.
     */
    private static final NamespacedKey LEGACY_ENABLED_KEY = NamespacedKey.fromString("simplehomes:tpa-enabled");

    private final SimpleCommandsPlugin plugin;
    private final TeleportService teleportService;
    /**
     * No entry means the player accepts requests; a stored byte of 0 means they have opted out.
     */
    private final NamespacedKey enabledKey;
    /**
     * May be null, in which case sendRequest always falls back to the plain-text prompt from
     * actionButtons.
     */
    private final PaperTpaButtons paperButtons;
    /**
     * Keyed by target UUID, so each target has at most one pending request, while one sender may
     * have requests pending with several targets.
     */
    private final Map<UUID, TeleportRequest> incomingRequests = new HashMap<>();

    TpaCommand(SimpleCommandsPlugin plugin, TeleportService teleportService) {
        this.plugin = plugin;
        this.teleportService = teleportService;
        this.enabledKey = new NamespacedKey(plugin, "tpa-enabled");
        this.paperButtons = PaperTpaButtons.create();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args) {
        // Checked before the sender type, so the console also gets the disabled message.
        if (!plugin.isTpaEnabled()) {
            sender.sendMessage(ChatColor.RED + "Teleport requests are disabled on this server.");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Dispatches on the registered command name rather than the label, so aliases take the
        // same path; false lets Bukkit print the usage text.
        return switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "tpa" -> sendRequest(player, args, RequestType.TO_TARGET);
            case "tpahere" -> sendRequest(player, args, RequestType.TARGET_HERE);
            case "tpaccept" -> respond(player, args, true);
            case "tpdeny" -> respond(player, args, false);
            case "tpaon" -> setEnabled(player, args, true);
            case "tpaoff" -> setEnabled(player, args, false);
            default -> false;
        };
    }

    private boolean sendRequest(Player sender, String[] args, RequestType type) {
        if (args.length != 1) {
            return false;
        }

        // Needs the full player name, matched case-insensitively; prefixes are not resolved.
        Player target = findOnlinePlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "That player is not online.");
            return true;
        }
        if (target.getUniqueId().equals(sender.getUniqueId())) {
            sender.sendMessage(ChatColor.RED + "You cannot send a teleport request to yourself.");
            return true;
        }
        if (!isEnabled(target)) {
            sender.sendMessage(ChatColor.RED + target.getName() + " is not accepting teleport requests.");
            return true;
        }
        // A busy target rejects every new request, even a repeat from the same sender; the pending
        // one is never replaced.
        TeleportRequest existingRequest = incomingRequests.get(target.getUniqueId());
        if (existingRequest != null) {
            sender.sendMessage(ChatColor.RED + target.getName() + " already has a pending teleport request.");
            return true;
        }

        TeleportRequest request = new TeleportRequest(sender.getUniqueId(), target.getUniqueId(), type);
        incomingRequests.put(target.getUniqueId(), request);
        // Scheduled after the put, because the timer only acts if this same request is still
        // mapped to the target.
        scheduleExpiration(request);

        String senderMessage = type == RequestType.TO_TARGET
                ? "Teleport request sent to " + target.getName() + "."
                : "Request sent for " + target.getName() + " to teleport to you.";
        sender.sendMessage(ChatColor.GREEN + senderMessage);

        String targetMessage = type == RequestType.TO_TARGET
                ? sender.getName() + " has requested to teleport to you."
                : sender.getName() + " has requested that you teleport to them.";
        target.sendMessage(ChatColor.AQUA + targetMessage);
        // The clickable buttons are tried first, and the plain-text prompt is sent only if they
        // are unavailable or send reports failure.
        if (paperButtons == null || !paperButtons.send(target)) {
            target.sendMessage(actionButtons());
        }
        // For example, an expiry of 60.0 reads "60 seconds" and 7.5 reads "7.5 seconds".
        target.sendMessage(ChatColor.GRAY + "The request expires in "
                + formatSeconds(plugin.getTpaRequestExpirySeconds()) + ".");
        return true;
    }

    /**
     * The caller is always the target; only the single request stored under their UUID can be
     * answered, and no sender name is taken.
     */
    private boolean respond(Player target, String[] args, boolean accepted) {
        if (args.length != 0) {
            return false;
        }

        TeleportRequest request = incomingRequests.get(target.getUniqueId());
        if (request == null) {
            target.sendMessage(ChatColor.RED + "You have no pending teleport request.");
            return true;
        }

        Player requester = plugin.getServer().getPlayer(request.senderId());
        if (requester == null || !requester.isOnline()) {
            // The two-argument remove deletes the entry only while it still maps to this exact
            // request.
            incomingRequests.remove(target.getUniqueId(), request);
            target.sendMessage(ChatColor.RED + "The player who sent that request is no longer online.");
            return true;
        }

        if (!accepted) {
            incomingRequests.remove(target.getUniqueId(), request);
            target.sendMessage(ChatColor.RED + "Teleport request denied.");
            requester.sendMessage(ChatColor.RED + target.getName() + " denied your teleport request.");
            return true;
        }

        // TO_TARGET moves the requester to the target, while TARGET_HERE moves the target to the
        // requester.
        Player teleportingPlayer = request.type() == RequestType.TO_TARGET ? requester : target;
        Player destinationPlayer = request.type() == RequestType.TO_TARGET ? target : requester;
        // The request stays in the map here, so the target can run /tpaccept again after the other
        // teleport finishes, as long as the request has not expired.
        if (teleportService.hasPendingTeleport(teleportingPlayer)) {
            target.sendMessage(ChatColor.RED + (teleportingPlayer == target
                    ? "You already have a teleport pending."
                    : requester.getName() + " already has a teleport pending."));
            return true;
        }

        // The request is removed before the teleport starts, so a second /tpaccept finds nothing.
        incomingRequests.remove(target.getUniqueId(), request);
        target.sendMessage(ChatColor.GREEN + "Teleport request accepted.");
        requester.sendMessage(ChatColor.GREEN + target.getName() + " accepted your teleport request.");
        // The destination is the player's location read at acceptance.
        teleportService.teleport(teleportingPlayer, destinationPlayer.getLocation(),
                ChatColor.GREEN + "Teleported to " + destinationPlayer.getName() + ".");
        return true;
    }

    private boolean setEnabled(Player player, String[] args, boolean enabled) {
        if (args.length != 0) {
            return false;
        }

        // Enabling clears both keys instead of storing 1, so "absent" stays the only enabled
        // state.
        if (enabled) {
            player.getPersistentDataContainer().remove(enabledKey);
            player.getPersistentDataContainer().remove(LEGACY_ENABLED_KEY);
            player.sendMessage(ChatColor.GREEN + "Teleport requests enabled.");
        } else {
            // Only the current key is written; because isEnabled reads it first, any value under
            // the fallback key is then ignored.
            player.getPersistentDataContainer().set(enabledKey, PersistentDataType.BYTE, (byte) 0);
            // Opting out also drops the pending request and tells its sender, and the expiry task
            // later finds no match and stays silent.
            TeleportRequest request = incomingRequests.remove(player.getUniqueId());
            if (request != null) {
                Player requester = plugin.getServer().getPlayer(request.senderId());
                if (requester != null) {
                    requester.sendMessage(ChatColor.RED + player.getName()
                            + " is no longer accepting teleport requests.");
                }
            }
            player.sendMessage(ChatColor.YELLOW + "Teleport requests disabled.");
        }
        return true;
    }

    /**
     * Reads enabledKey first and then the fallback key; with neither set, or any nonzero byte,
     * requests are allowed. For example, an absent enabledKey with 0 under the fallback key means
     * disabled.
     */
    private boolean isEnabled(Player player) {
        Byte value = player.getPersistentDataContainer().get(enabledKey, PersistentDataType.BYTE);
        if (value == null) {
            value = player.getPersistentDataContainer().get(LEGACY_ENABLED_KEY, PersistentDataType.BYTE);
        }

        return value == null || value != 0;
    }

    /**
     * Linear scan of online players; returns null when no name matches.
     */
    private Player findOnlinePlayer(String name) {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Expiry timer. If the request was already accepted, denied or cancelled, it is no longer the
     * one in the map and nobody is messaged. Compared by identity, since an equal request sent
     * again since then has its own timer.
     */
    private void scheduleExpiration(TeleportRequest request) {
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Identity check: an accept, deny, opt-out or quit removes the entry, and a new
            // request creates a new record, so a stale task returns here.
            if (incomingRequests.get(request.targetId()) != request) {
                return;
            }
            incomingRequests.remove(request.targetId());

            // Either party may have left by now, so each is messaged only if online, and the other
            // is named "that player" when offline.
            Player requester = plugin.getServer().getPlayer(request.senderId());
            Player target = plugin.getServer().getPlayer(request.targetId());
            if (requester != null) {
                requester.sendMessage(ChatColor.RED + "Your teleport request to "
                        + (target == null ? "that player" : target.getName()) + " expired.");
            }
            if (target != null) {
                target.sendMessage(ChatColor.RED + "The teleport request from "
                        + (requester == null ? "that player" : requester.getName()) + " expired.");
            }
        }, plugin.getTpaRequestExpiryTicks());
    }

    private String actionButtons() {
        return ChatColor.GREEN + "/tpaccept" + ChatColor.GRAY + " or " + ChatColor.RED + "/tpdeny";
    }

    /**
     * Whole values drop the decimal and use the singular for exactly one: 1.0 gives "1 second" and
     * 30.0 gives "30 seconds", while 2.5 gives "2.5 seconds".
     */
    static String formatSeconds(double seconds) {
        if (seconds == Math.rint(seconds)) {
            int wholeSeconds = (int) seconds;
            return wholeSeconds + (wholeSeconds == 1 ? " second" : " seconds");
        }

        return seconds + " seconds";
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        List<TeleportRequest> removedRequests = new ArrayList<>();

        // Iterates a copy because removing from the live values view during the loop would throw
        // ConcurrentModificationException.
        for (TeleportRequest request : List.copyOf(incomingRequests.values())) {
            if (request.senderId().equals(playerId) || request.targetId().equals(playerId)) {
                if (incomingRequests.remove(request.targetId(), request)) {
                    removedRequests.add(request);
                }
            }
        }

        for (TeleportRequest request : removedRequests) {
            // The party to notify is whichever side of the request is not the quitting player.
            UUID otherId = request.senderId().equals(playerId) ? request.targetId() : request.senderId();
            Player other = plugin.getServer().getPlayer(otherId);
            if (other != null) {
                other.sendMessage(ChatColor.RED + "The teleport request was cancelled because "
                        + event.getPlayer().getName() + " left the server.");
            }
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                                 @NotNull String alias, @NotNull String[] args) {
        // Returns an empty list instead of null so Bukkit does not fall back to its default
        // player-name completion. Only the single argument of /tpa and /tpahere is completed.
        if (!plugin.isTpaEnabled() || !(sender instanceof Player player) || args.length != 1
                || (!command.getName().equalsIgnoreCase("tpa") && !command.getName().equalsIgnoreCase("tpahere"))) {
            return List.of();
        }

        // Case-insensitive prefix match that leaves out the sender; for example, "al" matches
        // "Alex" and "alice", which are sorted ignoring case.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        return plugin.getServer().getOnlinePlayers().stream()
                .filter(other -> !other.getUniqueId().equals(player.getUniqueId()))
                .map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    /**
     * Direction of a request, used by respond to pick who moves and by sendRequest to word the
     * messages.
     */
    private enum RequestType {
        TO_TARGET,
        TARGET_HERE
    }

    /**
     * Records compare by value, so the expiry task uses identity to tell one request from a later
     * equal one.
     */
    private record TeleportRequest(UUID senderId, UUID targetId, RequestType type) {
    }
}
