// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Paper's runTaskLater returns a BukkitTask; this one returns nothing.
 */
public interface BukkitScheduler {

    /**
     * Runs the task on the server's thread once that many ticks (20 a second) have passed.
     */
    void runTaskLater(Plugin plugin, Runnable task, long delayTicks);
}
