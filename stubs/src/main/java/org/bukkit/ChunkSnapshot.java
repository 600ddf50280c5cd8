// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** Reads the chunk's blocks through to the world. */
public class ChunkSnapshot {
    private final World world;
    private final int blockX;
    private final int blockZ;

    ChunkSnapshot(World world, int blockX, int blockZ) {
        this.world = world;
        this.blockX = blockX;
        this.blockZ = blockZ;
    }

    public int getX() {
        return blockX >> 4;
    }

    public int getZ() {
        return blockZ >> 4;
    }

    /** The highest y of the column, 0 to 15 in the chunk, that is not air. */
    public int getHighestBlockYAt(int x, int z) {
        int y = 319;
        while (y > -64 && world.getType(blockX + x, y, blockZ + z) == Material.AIR) {
            y--;
        }
        return y;
    }

    public BlockData getBlockData(int x, int y, int z) {
        Material type = world.getType(blockX + x, y, blockZ + z);
        return () -> type;
    }
}
