/*
 * Splits each world into square regions of 512 by 512 chunks and groups the beach vicinities whose
 * centre chunks fall in one region. Position maps block or chunk coordinates to region coordinates
 * with floor division, so negative coordinates land in the region below rather than in region
 * zero. It also gives the region's chunk bounds and finds the online players standing in it. A
 * BeachesGroup is keyed by its Position for equality and hashing, holds the vicinities it was
 * built with and answers distance queries over them. It also tracks when players were last nearby,
 * so callers can tell after 60 idle seconds that it is inactive.
 */
package me.kyle42.oktreasures.oktreasures.search;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Unmodifiable;

public class BeachesGroup {
  /**
   * Region side in chunks; Position works in blocks, so the region size there is 512 * 16 = 8192
   * blocks.
   */
  public static final int SIDE_LENGTH_CHUNKS = 512;

  public static class Position {
    private final int x;
    private final int z;
    private final World world;

    public Position(World world, int x, int z) {
      this.world = world;
      this.x = x;
      this.z = z;
    }

    public static Position fromLocation(Location location) {
      int[] xz = coordsToRegionOfSize(
        location.getBlockX(),
        location.getBlockZ(),
        SIDE_LENGTH_CHUNKS * 16
      );
      int x = xz[0];
      int z = xz[1];
      return new Position(location.getWorld(), x, z);
    }

    public static Position fromChunkPos(World world, ChunkPos chunkPos) {
      // Converts to the chunk's minimum-corner block; y plays no part in the region mapping.
      return Position.fromLocation(new Location(world, chunkPos.getX() * 16, 0.0, chunkPos.getZ() * 16));
    }

    public List<Player> getPlayersInside() {
      List<Player> ret = new ArrayList<>();
      for (Player player : Bukkit.getOnlinePlayers()) {
        // Matches on world too, so a player at the same region coordinates in another world is not
        // counted.
        if (BeachesGroup.Position.fromLocation(player.getLocation()).equals(this))
          ret.add(player);
      }
      return ret;
    }

    public int getX() {
      return x;
    }

    public int getZ() {
      return z;
    }

    public World getWorld() {
      return world;
    }

    public ChunkPos getBottomLeftChunk() {
      return new ChunkPos(getX() * SIDE_LENGTH_CHUNKS, getZ() * SIDE_LENGTH_CHUNKS);
    }

    public ChunkPos getTopRightChunk() {
      // Both coordinates are one past the region's last chunk: region (0, 0) spans chunks 0 to
      // 511, and this returns (512, 512).
      return new ChunkPos((getX() + 1) * SIDE_LENGTH_CHUNKS, (getZ() + 1) * SIDE_LENGTH_CHUNKS);
    }

    public ChunkPos getCenterChunk() {
      // Example: region (1, -1) has bottom-left chunk (512, -512), so its centre is (768, -256).
      return new ChunkPos(
        getBottomLeftChunk().getX() + SIDE_LENGTH_CHUNKS / 2,
        getBottomLeftChunk().getZ() + SIDE_LENGTH_CHUNKS / 2
      );
    }

    private static int[] coordsToRegionOfSize(int x, int z, int regionSize) {
      int regionX;
      if (x >= 0) {
        regionX = x / regionSize;
      } else {
        // Shifting negatives down by regionSize - 1 before truncating division gives floor
        // division: with 8192, x = -1 gives -8192 / 8192 = -1, x = -8192 also stays in -1, and x =
        // -8193 gives -16384 / 8192 = -2.
        regionX = (x - (regionSize - 1)) / regionSize;
      }

      int regionZ;
      if (z >= 0) {
        regionZ = z / regionSize;
      } else {
        regionZ = (z - (regionSize - 1)) / regionSize;
      }

      return new int[]{regionX, regionZ};
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Position position = (Position) o;
      return x == position.x && z == position.z && Objects.equals(world, position.world);
    }

    @Override
    public int hashCode() {
      return Objects.hash(x, z, world);
    }
  }

  private final Position position;
  private Instant lastHadPlayerNearbyInstant;
  private final Set<BeachVicinity> beachVicinities;

  public BeachesGroup(Position position, Set<BeachVicinity> knownBeachVicinities) {
    this.position = position;
    // The set must hold at least one vicinity, since next() on an empty iterator throws
    // NoSuchElementException. Every other vicinity's region is compared with the first one's, not
    // with the position argument.
    Iterator<BeachVicinity> iterator = knownBeachVicinities.iterator();
    BeachVicinity firstBeachVicinity = iterator.next();
    Position firstGroupPos = Position.fromChunkPos(this.getPosition().getWorld(), firstBeachVicinity.getCenterBeachPos());
    while (iterator.hasNext()) {
      BeachVicinity currBeachVicinity = iterator.next();
      Position currGroupPos = Position.fromChunkPos(this.getPosition().getWorld(), currBeachVicinity.getCenterBeachPos());
      if (currGroupPos.getX() == firstGroupPos.getX() && currGroupPos.getZ() == firstGroupPos.getZ()) {
        continue;
      }
      // A vicinity from a different region is reported by printing a stack trace, and construction
      // carries on with the set unchanged.
      String msg = "Attempted to add beach at chunk (%d, %d) to beach group (%d, %d) (which extends from (%d, %d) -> (%d, %d)) where it doesn't belong";
      new IllegalArgumentException(String.format(
        msg,
        currBeachVicinity.getCenterBeachPos().getX(),
        currBeachVicinity.getCenterBeachPos().getZ(),
        currGroupPos.getX(),
        currGroupPos.getZ(),
        firstGroupPos.getBottomLeftChunk().getX(),
        firstGroupPos.getBottomLeftChunk().getZ(),
        firstGroupPos.getTopRightChunk().getX(),
        firstGroupPos.getTopRightChunk().getZ()
      )).printStackTrace();
    }
    // The caller's set is kept by reference, not copied.
    this.beachVicinities = knownBeachVicinities;
    // Starting the clock at construction keeps a new group active for its first 60 seconds.
    this.lastHadPlayerNearbyInstant = Instant.now();
  }

  public Position getPosition() {
    return position;
  }

  public @Unmodifiable Set<BeachVicinity> getBeachVicinities() {
    return beachVicinities;
  }

  public @Unmodifiable Set<BeachVicinity> getBeachVicinitiesInRange(ChunkPos origin, int minDistanceChunks, int maxDistanceChunks) {
    Set<BeachVicinity> ret = new HashSet<>();
    for (BeachVicinity vicinity : beachVicinities) {
      int dx = origin.getX() - vicinity.getCenterBeachPos().getX();
      int dz = origin.getZ() - vicinity.getCenterBeachPos().getZ();
      // Squared distances in chunks avoid a square root. Both bounds are exclusive, so with origin
      // (0, 0) a centre at (3, 4) has dist2 25 and is left out when either bound is 5.
      int dist2 = dx * dx + dz * dz;
      if (dist2 < maxDistanceChunks * maxDistanceChunks && dist2 > minDistanceChunks * minDistanceChunks)
        ret.add(vicinity);
    }
    return ret;
  }

  /**
   * exact contain test. A location can 'be contained' (the chunk) while being
   * exterior per this function
   */
  public boolean contains(Location loc) {
    Position locGroupPosition = Position.fromLocation(loc);
    return this.getPosition().getX() == locGroupPosition.getX() &&
      this.getPosition().getZ() == locGroupPosition.getZ() &&
      this.getPosition().getWorld().equals(locGroupPosition.getWorld());
  }

  public void markAsHavingPlayersNearbyNow() {
    this.lastHadPlayerNearbyInstant = Instant.now();
  }

  public boolean isInactive() {
    // SECONDS.between truncates, so the group turns inactive once 61 whole seconds have passed
    // since the last mark.
    return ChronoUnit.SECONDS.between(this.lastHadPlayerNearbyInstant, Instant.now()) > 60;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BeachesGroup that = (BeachesGroup) o;
    // Equality and hash use only the position, so two groups for the same region are equal
    // whatever vicinities they hold.
    return Objects.equals(position, that.position);
  }

  @Override
  public int hashCode() {
    return Objects.hash(position);
  }
}
