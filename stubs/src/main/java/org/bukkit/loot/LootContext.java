// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.loot;

import org.bukkit.Location;

public class LootContext {
    private final Location location;

    public LootContext(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
