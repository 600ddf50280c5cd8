// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.World;

public class MapView {
    public enum Scale {
        CLOSEST, CLOSE, NORMAL, FAR, FARTHEST
    }

    private final int id;
    private final List<MapRenderer> renderers = new CopyOnWriteArrayList<>();
    private World world;
    private int centerX;
    private int centerZ;
    private Scale scale = Scale.FAR;
    private boolean trackingPosition;
    private boolean unlimitedTracking;

    public MapView(int id, World world) {
        this.id = id;
        this.world = world;
    }

    public int getId() {
        return id;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterZ() {
        return centerZ;
    }

    public void setCenterZ(int centerZ) {
        this.centerZ = centerZ;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public void setTrackingPosition(boolean trackingPosition) {
        this.trackingPosition = trackingPosition;
    }

    public void setUnlimitedTracking(boolean unlimitedTracking) {
        this.unlimitedTracking = unlimitedTracking;
    }

    public List<MapRenderer> getRenderers() {
        return renderers;
    }

    /**
     * Paper skips a renderer that is already added and calls its initialize method, while this
     * stub appends on every call, duplicates included.
     */
    public void addRenderer(MapRenderer renderer) {
        renderers.add(renderer);
    }
}
