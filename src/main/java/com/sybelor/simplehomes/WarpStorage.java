/*
 * Stores warps in warps.yml in the plugin data folder, with one section per lower-cased name under
 * "warps". The file is loaded once at construction, and lookups read that in-memory copy. Each set
 * or delete rewrites the whole file, and Home converts between sections and locations.
 */
package com.sybelor.simplehomes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

final class WarpStorage {

    private final JavaPlugin plugin;
    private final File file;
    private final YamlConfiguration data;

    WarpStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "warps.yml");
        // A missing file loads as an empty configuration, so a fresh install starts with no warps.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    Optional<Home> getWarp(String name) {
        ConfigurationSection section = data.getConfigurationSection(path(name));
        // Home.fromSection can itself yield empty, so a section that exists may still not produce
        // a warp.
        return section == null ? Optional.empty() : Home.fromSection(section);
    }

    boolean hasWarp(String name) {
        // Only checks that a section exists, not that Home can parse it.
        return data.isConfigurationSection(path(name));
    }

    List<String> getWarpNames() {
        ConfigurationSection section = data.getConfigurationSection("warps");
        if (section == null) {
            return List.of();
        }

        List<String> names = new ArrayList<>(section.getKeys(false));
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    boolean setWarp(String name, Home home) {
        String path = path(name);
        // Clearing first keeps keys that the new serialized map lacks from surviving from the old
        // warp.
        data.set(path, null);
        data.createSection(path, home.serialize());
        // The in-memory change stays even when saving fails; the false result only reports that
        // the file was not written.
        return save();
    }

    boolean deleteWarp(String name) {
        // Deleting a name that does not exist still rewrites the file.
        data.set(path(name), null);
        return save();
    }

    /**
     * Uses the root locale, so "Spawn" becomes "spawn" regardless of the server's default locale.
     */
    static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private String path(String name) {
        return "warps." + normalize(name);
    }

    /**
     * Failures are logged with the file path and reported as false instead of being thrown.
     */
    private boolean save() {
        try {
            data.save(file);
            return true;
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save warps to " + file.getAbsolutePath(), exception);
            return false;
        }
    }
}
