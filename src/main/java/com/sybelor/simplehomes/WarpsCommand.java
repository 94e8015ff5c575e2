/*
 * Runs /warps, /createwarp, /delwarp and /warp on top of WarpStorage and TeleportService. Every
 * name argument is lower-cased and validated before dispatch, so each subcommand sees one
 * canonical name. Creating and deleting are gated by canManageWarps, while teleporting uses the
 * plugin's warp delay instead of the default one.
 */
package com.sybelor.simplehomes;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WarpsCommand implements CommandExecutor, TabCompleter {

    /**
     * Used with matches(), so the whole name must consist of these characters.
     */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_-]+");

    private final SimpleCommandsPlugin plugin;
    private final WarpStorage storage;
    private final TeleportService teleportService;

    WarpsCommand(SimpleCommandsPlugin plugin, WarpStorage storage, TeleportService teleportService) {
        this.plugin = plugin;
        this.storage = storage;
        this.teleportService = teleportService;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args) {
        if (!plugin.areWarpsEnabled()) {
            sender.sendMessage(ChatColor.RED + "Warps are disabled on this server.");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        String commandName = command.getName().toLowerCase(Locale.ROOT);
        // /warps takes no name and skips validation.
        if (commandName.equals("warps")) {
            if (args.length != 0) {
                return false;
            }
            return listWarps(player);
        }

        if (args.length != 1) {
            return false;
        }

        // Names are normalized before validation, so "Spawn" and "spawn" refer to one warp, and
        // messages echo the lower-case form.
        String warpName = WarpStorage.normalize(args[0]);
        // For example, with a limit of 16, "my_warp-1" passes, while "my warp" fails on the space.
        if (!isValidName(warpName)) {
            player.sendMessage(ChatColor.RED + "Warp names may only contain letters, numbers, underscores, and hyphens "
                    + "(maximum " + plugin.getMaxWarpNameLength() + " characters).");
            return true;
        }

        return switch (commandName) {
            case "createwarp" -> createWarp(player, warpName);
            case "delwarp" -> deleteWarp(player, warpName);
            case "warp" -> teleportToWarp(player, warpName);
            default -> false;
        };
    }

    private boolean createWarp(Player player, String warpName) {
        if (!canManageWarps(player)) {
            player.sendMessage(ChatColor.RED + "Only server operators can create warps.");
            return true;
        }

        // Saves over any existing warp of the same name without asking.
        if (!storage.setWarp(warpName, Home.fromLocation(player.getLocation()))) {
            player.sendMessage(ChatColor.RED + "The warp could not be saved. Please contact an administrator.");
            return true;
        }

        player.sendMessage(ChatColor.GREEN + "Warp '" + warpName + "' created.");
        return true;
    }

    private boolean deleteWarp(Player player, String warpName) {
        if (!canManageWarps(player)) {
            player.sendMessage(ChatColor.RED + "Only server operators can delete warps.");
            return true;
        }

        // Checked first because deleteWarp reports success even for a name that is not stored.
        if (!storage.hasWarp(warpName)) {
            player.sendMessage(ChatColor.RED + "Warp '" + warpName + "' does not exist.");
            return true;
        }

        if (!storage.deleteWarp(warpName)) {
            player.sendMessage(ChatColor.RED + "The warp could not be deleted. Please contact an administrator.");
            return true;
        }

        player.sendMessage(ChatColor.GREEN + "Warp '" + warpName + "' deleted.");
        return true;
    }

    private boolean teleportToWarp(Player player, String warpName) {
        Optional<Home> warp = storage.getWarp(warpName);
        if (warp.isEmpty()) {
            player.sendMessage(ChatColor.RED + "Warp '" + warpName + "' does not exist.");
            return true;
        }

        // An empty location here is reported to the player as an unavailable world.
        Optional<Location> destination = warp.get().toLocation();
        if (destination.isEmpty()) {
            player.sendMessage(ChatColor.RED + "That warp's world is not currently available.");
            return true;
        }

        // Passes the warp-specific delay in ticks and seconds, unlike the three-argument call used
        // for /tpa.
        teleportService.teleport(player, destination.get(),
                ChatColor.GREEN + "Teleported to warp '" + warpName + "'.",
                plugin.getWarpDelayTicks(), plugin.getWarpDelaySeconds());
        return true;
    }

    private boolean listWarps(Player player) {
        List<String> warps = storage.getWarpNames();
        if (warps.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "There are no warps set.");
            return true;
        }

        player.sendMessage(ChatColor.GREEN + "Warps: " + String.join(", ", warps));
        return true;
    }

    private boolean canManageWarps(Player player) {
        // The plugin setting opens warp management to everyone; otherwise operator status is
        // required.
        return plugin.canNonOperatorsManageWarps() || player.isOp();
    }

    private boolean isValidName(String warpName) {
        return warpName.length() <= plugin.getMaxWarpNameLength()
                && VALID_NAME.matcher(warpName).matches();
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                                 @NotNull String alias, @NotNull String[] args) {
        // Only /warp and /delwarp complete names; /createwarp gets none because it expects a new
        // name.
        if (!plugin.areWarpsEnabled() || args.length != 1 || command.getName().equalsIgnoreCase("createwarp")
                || command.getName().equalsIgnoreCase("warps")) {
            return List.of();
        }

        // The prefix is lower-cased to match the stored keys, and the results keep the
        // case-insensitive order from getWarpNames.
        String prefix = WarpStorage.normalize(args[0]);
        return storage.getWarpNames().stream()
                .filter(name -> name.startsWith(prefix))
                .toList();
    }
}
