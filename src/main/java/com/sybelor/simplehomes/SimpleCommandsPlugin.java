package com.sybelor.simplehomes;

import java.util.List;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server starts. It connects the commands of plugin.yml to their handlers and reads
 * the settings from config.yml.
 */
public final class SimpleCommandsPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so edits to it survive restarts.
        saveDefaultConfig();

        // One teleport service for both handlers, so a player never has a request teleport and a
        // warp pending at once.
        TeleportService teleportService = new TeleportService(this);
        TpaCommand tpaCommand = new TpaCommand(this, teleportService);
        register(tpaCommand, List.of("tpa", "tpahere", "tpaccept", "tpdeny", "tpaon", "tpaoff"));
        // The same handler also receives events; the tests show a quit cancelling that player's
        // requests.
        getServer().getPluginManager().registerEvents(tpaCommand, this);
        register(new WarpsCommand(this, new WarpStorage(this), teleportService),
                List.of("warps", "warp", "createwarp", "delwarp"));
    }

    private <T extends CommandExecutor & TabCompleter> void register(T handler, List<String> commandNames) {
        for (String commandName : commandNames) {
            // Each name must be in plugin.yml. getCommand gives null for any other name, and the
            // next line then throws.
            PluginCommand command = getCommand(commandName);
            command.setExecutor(handler);
            command.setTabCompleter(handler);
        }
    }

    boolean isTpaEnabled() {
        return getConfig().getBoolean("tpa-enabled");
    }

    double getTpaRequestExpirySeconds() {
        return getConfig().getDouble("tpa-request-expiry-seconds");
    }

    long getTpaRequestExpiryTicks() {
        return toTicks(getTpaRequestExpirySeconds());
    }

    /**
     * The delay of teleports that pass none of their own, such as accepted requests.
     */
    double getTeleportDelaySeconds() {
        return getConfig().getDouble("teleport-delay-seconds");
    }

    long getTeleportDelayTicks() {
        return toTicks(getTeleportDelaySeconds());
    }

    boolean areWarpsEnabled() {
        return getConfig().getBoolean("warps-enabled");
    }

    double getWarpDelaySeconds() {
        return getConfig().getDouble("warp-delay-seconds");
    }

    long getWarpDelayTicks() {
        return toTicks(getWarpDelaySeconds());
    }

    int getMaxWarpNameLength() {
        return getConfig().getInt("max-warp-name-length");
    }

    boolean canNonOperatorsManageWarps() {
        return getConfig().getBoolean("non-operators-can-manage-warps");
    }

    /**
     * The server runs 20 ticks a second.
     */
    private static long toTicks(double seconds) {
        // 3 seconds gives 60 ticks and 2.5 gives 50. Anything under 0.025 seconds rounds to 0,
        // which TeleportService treats as no delay.
        return Math.round(seconds * 20);
    }
}
