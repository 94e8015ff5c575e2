// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
