/*
 * Records a beach found at a centre chunk and, on request, re-checks the square of chunks around
 * it for beach biome.
 */
package me.kyle42.oktreasures.oktreasures.search;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;

public class BeachVicinity {
  public final int HALF_LENGTH = 1;

  private final ChunkPos center;

  public BeachVicinity(ChunkPos center) {
    this.center = center;
  }

  public ChunkPos getCenterBeachPos() {
    return center;
  }

  public List<ChunkPos> getAllBeachChunks(World world, BiomeProvider biomeProvider) {
    List<ChunkPos> ret = new ArrayList<>();
    for (int dx = -HALF_LENGTH; dx <= HALF_LENGTH; dx++) {
      for (int dz = -HALF_LENGTH; dz <= HALF_LENGTH; dz++) {
        // Samples the minimum-corner block of each chunk at y 64; with HALF_LENGTH 1 this is 9
        // samples, centre included, so the result holds 0 to 9 chunk positions.
        int x = (center.getX() + dx) * 16;
        int z = (center.getZ() + dz) * 16;
        Biome biome = biomeProvider.getBiome(world, x, 64, z);
        if (biome == Biome.BEACH) {
          Location checkLoc = new Location(world, x, 64.0, z);
          ret.add(ChunkPos.ofLocation(checkLoc));
        }
      }
    }
    return ret;
  }
}
