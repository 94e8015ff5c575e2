// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * As on Paper, a sender is also an Adventure audience, so it can be sent chat components.
 */
public interface CommandSender extends Audience {

    void sendMessage(String message);
}
