// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.persistence.PersistentDataContainer;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /**
     * This snapshot reads the world live, unlike Bukkit's, which copies the chunk's blocks when
     * taken.
     */
    public ChunkSnapshot getChunkSnapshot() {
        return new ChunkSnapshot(world, x * 16, z * 16);
    }

    public BlockState[] getTileEntities() {
        return world.getTileEntities(x, z);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }
}
