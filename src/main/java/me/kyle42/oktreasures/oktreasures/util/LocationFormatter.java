/*
 * Turns a location into its world name and floored block coordinates; the treasure records use
 * this string to identify a chest.
 */
package me.kyle42.oktreasures.oktreasures.util;

import org.bukkit.Location;

/**
 * Formats a location as world[x, y, z] with block coordinates.
 */
public class LocationFormatter {

    private final Location location;

    public LocationFormatter(Location location) {
        this.location = location;
    }

    public String formattedBlockLocation() {
        // Block coordinates are floored, so x -0.5 prints as -1.
        return String.format("%s[%d, %d, %d]",
                location.getWorld().getName(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ());
    }

    @Override
    public String toString() {
        return formattedBlockLocation();
    }
}
