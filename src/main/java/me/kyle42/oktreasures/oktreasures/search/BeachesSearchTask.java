/*
 * Searches a square area around a starting chunk for beach biomes by sampling the world's vanilla
 * biome provider. A rough scan walks an outward square spiral with 8-chunk spacing and compares
 * each spiral point with the next one. Where one is ocean and the other is not, a fine scan with
 * 2-chunk spacing over the surrounding 16 by 16 chunks is pushed to the front of the queue, so it
 * runs before the spiral continues. Every sampled point whose biome is beach becomes a
 * BeachVicinity. The queue is consumed two steps at a time, and each enqueue adds an even number
 * of steps.
 */
package me.kyle42.oktreasures.oktreasures.search;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.generator.BiomeProvider;

public class BeachesSearchTask {
  /**
   * Spacing in chunks between spiral points, and also the half-width of the fine scan around a
   * transition.
   */
  private static final int CHUNKS_SEARCH_STEP = 8;

  /**
   * Queue operations per pass before the thread yields.
   */
  private final static int MAGIC_TASKS_BEFORE_YIELDING = 3;

  private final World world;
  private final ChunkPos startingChunk;
  private final int halfLengthToSearchChunks;
  private int currentRoughScanStep = 0;
  private final Set<BeachVicinity> foundBeachVicinities = new HashSet<>();

  public BeachesSearchTask(World world, ChunkPos center, int halfLengthToSearchChunks) {
    this.world = world;
    this.halfLengthToSearchChunks = halfLengthToSearchChunks;
    this.startingChunk = center;
  }

  public Set<BeachVicinity> findBeachNeighborhoods() {
    Deque<BeachSearchStep> beachSearchStepDeque = new LinkedList<>();
    BiomeProvider biomeProvider = this.world.vanillaBiomeProvider();
    // Renames whichever thread calls this, including a shared pool thread when run through
    // runBenchmarkAs.
    Thread.currentThread().setName("OkTreasures beach finder");
    // The check runs only between passes of three operations and looks only at the spiral's
    // current point against the target half length.
    while (this.getSearchedHalfLengthChunks() < this.halfLengthToSearchChunks) {
      // this hyperparameter is potentially worth optimizing
      for (int i = 0; i < MAGIC_TASKS_BEFORE_YIELDING; i++) {
        if (beachSearchStepDeque.isEmpty()) {
          // The rough scan advances only once the queue is empty, so all fine steps queued for a
          // transition are sampled first.
          this.enqueueNextRoughScanTask(beachSearchStepDeque);
        } else {
          findNextBeachOrTransitionInQueue(biomeProvider, beachSearchStepDeque);
        }
      }
      Thread.yield();
    }
    return this.foundBeachVicinities;
  }

  private int getSearchedHalfLengthChunks() {
    int[] xz = BeachesSearchTask.getPosXzAtStep(this.currentRoughScanStep);
    int dx = Math.abs(xz[0]) * CHUNKS_SEARCH_STEP;
    int dz = Math.abs(xz[1]) * CHUNKS_SEARCH_STEP;
    // Chebyshev distance of the current spiral point, in chunks: step 9 is at (2, 2), giving 16.
    return Math.max(dx, dz);
  }

  private void findNextBeachOrTransitionInQueue(BiomeProvider biomeProvider, Deque<BeachSearchStep> beachSearchStepDeque) {
    BeachSearchStep step = beachSearchStepDeque.poll();
    // Steps are taken in pairs so two biomes can be compared; a fine scan adds 64 steps and a
    // rough scan 2, which keeps the count even.
    BeachSearchStep stepNext = beachSearchStepDeque.poll();
    if (step == null) {
      throw new IllegalStateException("This is probably a bug, please report it to the author: " +
        "tried to process next step but there are none pending.");
    } else if (stepNext == null) {
      throw new IllegalStateException("This is probably a bug, please report it to the author: " +
        "cannot have an odd number of search steps.");
    }
    // Samples the minimum-corner block of each chunk at y 80.
    Biome biome = biomeProvider.getBiome(this.world, 16 * step.getChunkPos().getX(), 80, 16 * step.getChunkPos().getZ());
    Biome biomeNext = biomeProvider.getBiome(this.world, 16 * stepNext.getChunkPos().getX(), 80, 16 * stepNext.getChunkPos().getZ());
    if (biome == Biome.BEACH) {
      this.foundBeachVicinities.add(new BeachVicinity(step.getChunkPos()));
    }
    if (biomeNext == Biome.BEACH) {
      this.foundBeachVicinities.add(new BeachVicinity(stepNext.getChunkPos()));
    }
    // The transition check applies only to rough pairs; fine steps only record beaches, so a fine
    // scan never triggers another.
    if (step.getPhase() == BeachSearchStep.Phase.ROUGH_SCAN) {
      boolean isTransition =
        isOcean(biome) && !isOcean(biomeNext) ||
        !isOcean(biome) && isOcean(biomeNext);
      if (isTransition) {
        // The fine grid is centred on the first point of the pair, not between the two.
        this.enqueueFineSearchAround(beachSearchStepDeque, step.getChunkPos());
      }
    }
  }

  private void enqueueNextRoughScanTask(Deque<BeachSearchStep> beachSearchStepDeque) {
    // enqueue rough scan search of the current spiral step and its neighbor
    int[] coords = BeachesSearchTask.getPosXzAtStep(this.currentRoughScanStep);
    int x = this.startingChunk.getX() + CHUNKS_SEARCH_STEP * coords[0];
    int z = this.startingChunk.getZ() + CHUNKS_SEARCH_STEP * coords[1];
    beachSearchStepDeque.add(new BeachSearchStep(new ChunkPos(x, z), BeachSearchStep.Phase.ROUGH_SCAN));
    // Enqueues the points for this step and the next but advances by one, so each adjacent pair
    // along the spiral is compared and every point after the first is sampled twice.
    int[] coordsNext = BeachesSearchTask.getPosXzAtStep(this.currentRoughScanStep + 1);
    int xNext = this.startingChunk.getX() + CHUNKS_SEARCH_STEP * coordsNext[0];
    int zNext = this.startingChunk.getZ() + CHUNKS_SEARCH_STEP * coordsNext[1];
    beachSearchStepDeque.add(new BeachSearchStep(new ChunkPos(xNext, zNext), BeachSearchStep.Phase.ROUGH_SCAN));
    this.currentRoughScanStep++;
  }

  private void enqueueFineSearchAround(Deque<BeachSearchStep> beachSearchStepDeque, ChunkPos fineSearchCenterPos) {
    final int FINE_SEARCH_STEP = 2;
    // dx and dz run -8, -6, ..., 6: an 8 by 8 grid of 64 points covering offsets -8 to 6 around
    // the centre.
    for (int dx = -CHUNKS_SEARCH_STEP; dx < CHUNKS_SEARCH_STEP; dx += FINE_SEARCH_STEP) {
      for (int dz = -CHUNKS_SEARCH_STEP; dz < CHUNKS_SEARCH_STEP; dz += FINE_SEARCH_STEP) {
        ChunkPos retroSearchPos = new ChunkPos(
          fineSearchCenterPos.getX() + dx,
          fineSearchCenterPos.getZ() + dz
        );
        // addFirst puts these ahead of any pending steps, in the reverse of the order they are
        // generated.
        beachSearchStepDeque.addFirst(new BeachSearchStep(retroSearchPos, BeachSearchStep.Phase.FINE_TRANSITION_SCAN));
      }
    }
  }

  private static boolean isOcean(Biome biome) {
    return biome == Biome.OCEAN || biome == Biome.DEEP_OCEAN ||
      biome == Biome.COLD_OCEAN || biome == Biome.DEEP_COLD_OCEAN ||
      biome == Biome.LUKEWARM_OCEAN || biome == Biome.DEEP_LUKEWARM_OCEAN ||
      biome == Biome.WARM_OCEAN ||
      biome == Biome.FROZEN_OCEAN || biome == Biome.DEEP_FROZEN_OCEAN;
  }

  public static void runBenchmarkAs(CommandSender sender) {
    // Runs on CompletableFuture's default asynchronous executor, off the calling thread.
    CompletableFuture.runAsync(() -> {
      World benchWorld;
      ChunkPos benchCenter;
      if (sender instanceof Player) {
        Location playerLoc = ((Player) sender).getLocation();
        benchWorld = playerLoc.getWorld();
        benchCenter = ChunkPos.ofLocation(playerLoc);
      } else {
        // use the server's first world with default location
        benchWorld = Bukkit.getWorlds().get(0);
        benchCenter = new ChunkPos(0, 0);
      }
      // search a roughly 30k x 30k block area
      sender.sendMessage(Component.text("[OkTreasures] Running benchmark ..."));
      // 937 chunks to each side is 1874 chunks, or 29984 blocks, across. The loop ends at spiral
      // ring 118 (944 chunks), first reached at step 55225.
      BeachesSearchTask beachesSearchTask = new BeachesSearchTask(benchWorld, benchCenter, 937);
      Instant startInstant = Instant.now();
      beachesSearchTask.findBeachNeighborhoods();
      Instant endInstant = Instant.now();
      sender.sendMessage(Component.text(String.format(
        "[OkTreasures] Took %d ms to search 30k x 30k area. ",
        ChronoUnit.MILLIS.between(startInstant, endInstant)
      )));
    });
  }

  /**
   * Centered square number spiral algorithm
   * (as a backing function to avoid allocating all)
   *
   * @return x, y coordinates
   */
  private static int[] getPosXzAtStep(int step) {
    // Ring r holds steps (2r - 1)^2 through (2r + 1)^2 - 1, so the integer square root picks the
    // ring. Step 0 gives radius 0 and additionalSteps -1, returning (0, 0).
    int radius = ((int) Math.sqrt(step) + 1) / 2;
    int additionalSteps = step - (2 * radius - 1) * (2 * radius - 1);
    int x = radius, y = radius;
    int i = 0;
    while (i++ < additionalSteps) {
      int xStep = 0, yStep = 0;
      boolean isRight = x == radius,
        isLeft = x == -radius,
        isTop = y == radius,
        isDown = y == -radius;
      // From the ring's corner (r, r) the walk goes down the right side, left along the bottom, up
      // the left side, then right along the top; for example step 2 is (1, 0) and step 8 is (0,
      // 1).
      if (isRight && !isDown)
        yStep = -1;
      else if (isDown && !isLeft)
        xStep = -1;
      else if (isLeft && !isTop)
        yStep = 1;
      else
        xStep = 1;
      x += xStep;
      y += yStep;
    }

    // Callers use the second value as the z offset.
    return new int[]{x, y};
  }
}
