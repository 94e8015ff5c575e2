// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.entity;

import java.math.BigDecimal;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A player of the stand-in server. Everything sent to them is printed as "NAME: text".
 */
public final class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private boolean op;

    public Player(Server server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Moves the player without a teleport, as walking does.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean teleport(Location destination) {
        location = destination;
        server.print(name + " teleported to " + destination.getWorld().getName() + " " + format(destination.getX())
                + " " + format(destination.getY()) + " " + format(destination.getZ()));
        // Always returns true, whereas Paper returns false when the teleport is cancelled.
        return true;
    }

    private static String format(double coordinate) {
        return BigDecimal.valueOf(coordinate).stripTrailingZeros().toPlainString();
    }

    @Override
    public void sendMessage(String message) {
        server.print(name + ": " + message);
    }

    /**
     * Printed as its JSON, so its click events show.
     */
    @Override
    public void sendMessage(Component message) {
        server.print(name + ": " + GsonComponentSerializer.gson().serialize(message));
    }
}
