// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    /**
     * A plug-in's keys live under its lowercased name.
     */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    /**
     * Text with no colon throws here, whereas Bukkit reads it as a minecraft key.
     */
    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", 2);
        return new NamespacedKey(parts[0], parts[1]);
    }
}
