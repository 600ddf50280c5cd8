package me.kyle42.oktreasures.oktreasures.search;

import org.bukkit.Location;

/**
 * A chunk's x and z in its world.
 */
public class ChunkPos {
  private final int x;
  private final int z;

  public ChunkPos(int x, int z) {
    this.x = x;
    this.z = z;
  }

  /**
   * The chunk that holds the location's block. Shifting right by 4 floors negatives too: block -1
   * is in chunk -1.
   */
  public static ChunkPos ofLocation(Location location) {
    return new ChunkPos(location.getBlockX() >> 4, location.getBlockZ() >> 4);
  }

  public int getX() {
    return x;
  }

  public int getZ() {
    return z;
  }
}
