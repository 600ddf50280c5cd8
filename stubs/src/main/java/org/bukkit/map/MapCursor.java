// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.map;

public class MapCursor {
    public enum Type {
        RED_X
    }

    private final byte x;
    private final byte y;
    private final byte direction;
    private final Type type;
    private final boolean visible;

    public MapCursor(byte x, byte y, byte direction, Type type, boolean visible) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.type = type;
        this.visible = visible;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " at " + x + " " + y;
    }
}
