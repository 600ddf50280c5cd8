// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.block;

import org.bukkit.Location;

/** A copy of a block's state; {@link #update(boolean, boolean)} writes it back. */
public class BlockState {
    protected final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public boolean update(boolean force, boolean applyPhysics) {
        return true;
    }
}
