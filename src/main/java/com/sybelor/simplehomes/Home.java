package com.sybelor.simplehomes;

import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A stored position. It keeps the world's name rather than the world, so it can be saved and read
 * back while that world is not loaded. Warps are stored as homes.
 */
record Home(String worldName, double x, double y, double z, float yaw, float pitch) {

    static Home fromLocation(Location location) {
        // Yaw and pitch are kept too, so the player arrives facing the way they faced when the
        // home was set.
        return new Home(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    /**
     * Empty when the section holds no world, so a damaged entry reads as missing.
     */
    static Optional<Home> fromSection(ConfigurationSection section) {
        String worldName = section.getString("world");
        if (worldName == null) {
            return Optional.empty();
        }

        // Only the world is checked. A missing coordinate reads as 0, and yaw and pitch come back
        // as doubles narrowed to float.
        return Optional.of(new Home(worldName, section.getDouble("x"), section.getDouble("y"),
                section.getDouble("z"), (float) section.getDouble("yaw"), (float) section.getDouble("pitch")));
    }

    Map<String, Object> serialize() {
        // Keys match those fromSection reads. Map.of throws on a null value, so the world name
        // must not be null.
        return Map.of("world", worldName, "x", x, "y", y, "z", z, "yaw", yaw, "pitch", pitch);
    }

    /**
     * Empty when the world is not loaded on this server.
     */
    Optional<Location> toLocation() {
        World world = Bukkit.getWorld(worldName);
        return world == null ? Optional.empty() : Optional.of(new Location(world, x, y, z, yaw, pitch));
    }
}
