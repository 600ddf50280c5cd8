// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.map;

public class MapCanvas {
    private MapCursorCollection cursors = new MapCursorCollection();

    public MapCursorCollection getCursors() {
        return cursors;
    }

    public void setCursors(MapCursorCollection cursors) {
        this.cursors = cursors;
    }
}
