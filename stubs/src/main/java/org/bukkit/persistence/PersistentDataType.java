// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.persistence;

/**
 * Only the byte type, the one the plug-in stores.
 */
public final class PersistentDataType<T> {

    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>();

    private PersistentDataType() {
    }
}
