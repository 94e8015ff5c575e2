// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit;

/**
 * The colours the plug-in uses; each prints as its legacy section-sign code.
 */
public enum ChatColor {
    AQUA('b'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
