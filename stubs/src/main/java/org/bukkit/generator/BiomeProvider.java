// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.generator;

import org.bukkit.World;
import org.bukkit.block.Biome;

/** The biomes that the world sets. */
public class BiomeProvider {
    public Biome getBiome(World world, int x, int y, int z) {
        return world.getBiome(x, y, z);
    }
}
