// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit;

/**
 * Static access to the one running server, as plug-ins have it on Paper.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server running) {
        server = running;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }
}
