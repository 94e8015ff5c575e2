// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit;

public record World(String name) {

    public String getName() {
        return name;
    }
}
