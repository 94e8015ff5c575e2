package com.sybelor.simplehomes;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Clickable [Accept] and [Deny] buttons for a teleport request. They need Adventure chat
 * components, which Paper has and a plain Spigot server does not.
 */
final class PaperTpaButtons {

    private PaperTpaButtons() {
    }

    /**
     * Null when the server has no Adventure components, so TpaCommand sends its text hint instead.
     */
    static @Nullable PaperTpaButtons create() {
        try {
            // Looked up by name, so this check needs no Adventure type to be linked when the
            // library is absent.
            Class.forName("net.kyori.adventure.text.Component");
            return new PaperTpaButtons();
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    /**
     * The line is built before anything is sent, so a failure sends nothing and the caller can
     * fall back to the text hint.
     */
    boolean send(Player target) {
        try {
            // Each button runs its command as the player who clicks it.
            Component buttons = Component.text("[Accept]", NamedTextColor.GREEN)
                    .clickEvent(ClickEvent.runCommand("/tpaccept"))
                    .append(Component.text(" or ", NamedTextColor.GRAY))
                    .append(Component.text("[Deny]", NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/tpdeny")));
            target.sendMessage(buttons);
            return true;
        } catch (LinkageError | RuntimeException exception) {
            return false;
        }
    }
}
