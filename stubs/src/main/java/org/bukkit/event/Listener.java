// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.event;

public interface Listener {
}
