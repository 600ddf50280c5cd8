/*
 * Searches a square area of chunks around a center for beach biomes by querying the world's
 * vanilla biome provider rather than generating chunks. A rough scan walks an outward square
 * spiral of grid points spaced CHUNKS_SEARCH_STEP chunks apart and compares each point with the
 * next one. Where exactly one of the two is ocean, a denser grid around the first point is pushed
 * to the front of the shared deque. Subtasks are always consumed in pairs, so every enqueue adds
 * an even count. Any sampled chunk whose biome is BEACH is added to the result set.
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
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.generator.BiomeProvider;

public class SearchTask {
    /**
     * Spacing in chunks between rough-scan grid points; also the half-width of the fine search
     * square.
     */
    private static final int CHUNKS_SEARCH_STEP = 8;
    /**
     * Queue actions (one enqueue or one processed pair) performed between calls to Thread.yield.
     */
    private static final int MAGIC_TASKS_BEFORE_YIELDING = 3;
    private final World world;
    private final ChunkPos startingChunk;
    private final int searchAreaHalfLengthChunks;
    /**
     * Index into the getPosXzAtStep spiral; advances by one per rough pair, so consecutive pairs
     * share a point.
     */
    private int currentRoughScanStep = 0;
    private final Set<BeachVicinity> foundBeachVicinities = new HashSet<>();
    private final Deque<SearchSubTask> subTaskQueue = new LinkedList<>();

    public SearchTask(World world, ChunkPos center, int searchAreaHalfLengthChunks) {
        this.world = world;
        this.searchAreaHalfLengthChunks = searchAreaHalfLengthChunks;
        startingChunk = center;
    }

    /**
     * Runs asynchronously on the common fork-join pool, using the first loaded world centered on
     * chunk (0,0) with half-length 625 chunks, i.e. 1250 chunks or 20,000 blocks per side, and
     * reports elapsed milliseconds to the sender.
     */
    public static void runBenchmarkAs(CommandSender sender) {
        CompletableFuture.runAsync(() -> {
        World someWorld = Bukkit.getWorlds().get(0);
        sender.sendMessage(Component.text("[OkTreasures] Running benchmark ..."));
        SearchTask searchTask = new SearchTask(someWorld, new ChunkPos(0, 0), 625);
        Instant startInstant = Instant.now();
        searchTask.findBeachNeighborhoods();
        Instant endInstant = Instant.now();
            sender.sendMessage(Component.text(String.format("[OkTreasures] Took %d ms to search 20k x 20k area. ", ChronoUnit.MILLIS.between(startInstant, endInstant))));
        });
    }

    /**
     * Blocks the calling thread until the spiral ring reaches the requested half-length, then
     * returns the accumulated set.
     */
    public Set<BeachVicinity> findBeachNeighborhoods() {
        BiomeProvider vanillaBiomeProvider = world.vanillaBiomeProvider();
        Thread.currentThread().setName("OkTreasures beach finder");
        while (getHalfLengthCurrentlySearching() < searchAreaHalfLengthChunks) {
            for (int i = 0; i < MAGIC_TASKS_BEFORE_YIELDING; ++i) {
                // Rough pairs are added only when the queue is empty, so pending fine-search tasks
                // drain before the spiral advances.
                if (subTaskQueue.isEmpty()) {
                    enqueueRoughScanTask();
                } else {
                    processNextChunkPairSubtask(vanillaBiomeProvider);
                }
            }
            Thread.yield();
        }

        return foundBeachVicinities;
    }

    /**
     * The ring index is the larger absolute spiral offset, scaled to chunks; e.g. step 10 maps to
     * (2,1), ring 2, giving 16.
     */
    private int getHalfLengthCurrentlySearching() {
        int x = startingChunk.getX() + getPosXzAtStep(currentRoughScanStep)[0];
        int z = startingChunk.getZ() + getPosXzAtStep(currentRoughScanStep)[1];
        int searchRadiusAt = Math.max(Math.abs(x - startingChunk.getX()), Math.abs(z - startingChunk.getZ()));
        return CHUNKS_SEARCH_STEP * searchRadiusAt;
    }

    private void processNextChunkPairSubtask(BiomeProvider biomeProvider) {
        SearchSubTask subtask = subTaskQueue.poll();
        SearchSubTask subtaskNext = subTaskQueue.poll();
        // Both polls happen before the checks; the enqueue methods add only 2 or 64 entries,
        // keeping the count even.
        if (subtask == null) {
            throw new IllegalStateException("This is probably a bug, please report it to the author: tried to process next subtask but there are none pending.");
        }
        if (subtaskNext == null) {
            throw new IllegalStateException("This is probably a bug, please report it to the author: cannot have an odd number of subtasks.");
        }
        // Samples the chunk's minimum-corner block column at y = 64.
        Biome biome = biomeProvider.getBiome(world, 16 * subtask.getChunkPos().getX(), 64, 16 * subtask.getChunkPos().getZ());
        Biome biomeNext = biomeProvider.getBiome(world, 16 * subtaskNext.getChunkPos().getX(), 64, 16 * subtaskNext.getChunkPos().getZ());

        if (biome == Biome.BEACH) {
            foundBeachVicinities.add(new BeachVicinity(subtask.getChunkPos()));
        }
        if (biomeNext == Biome.BEACH) {
            foundBeachVicinities.add(new BeachVicinity(subtaskNext.getChunkPos()));
        }

        // Only rough pairs spawn fine searches; fine pairs just record beaches, so fine searching
        // never recurses.
        if (subtask.getPhase() == SearchSubTask.Phase.ROUGH_SCAN) {
            boolean isTransition = isOcean(biome) && !isOcean(biomeNext) || !isOcean(biome) && isOcean(biomeNext);
            if (isTransition) {
                enqueueFineSearchAround(subtask.getChunkPos());
            }
        }
    }

    /**
     * Queues the spiral points at the current and next step, scaled by CHUNKS_SEARCH_STEP; e.g.
     * step 1 with origin (0,0) gives chunks (8,8) and (8,0).
     */
    private void enqueueRoughScanTask() {
        int[] coords = getPosXzAtStep(currentRoughScanStep);
        int x = startingChunk.getX() + CHUNKS_SEARCH_STEP * coords[0];
        int z = startingChunk.getZ() + CHUNKS_SEARCH_STEP * coords[1];
        subTaskQueue.add(new SearchSubTask(new ChunkPos(x, z), SearchSubTask.Phase.ROUGH_SCAN));

        int[] coordsNext = getPosXzAtStep(currentRoughScanStep + 1);
        int xNext = startingChunk.getX() + CHUNKS_SEARCH_STEP * coordsNext[0];
        int zNext = startingChunk.getZ() + CHUNKS_SEARCH_STEP * coordsNext[1];
        subTaskQueue.add(new SearchSubTask(new ChunkPos(xNext, zNext), SearchSubTask.Phase.ROUGH_SCAN));

        currentRoughScanStep += 1;
    }

    /**
     * Offsets run from -8 to 6 in steps of 2 per axis, giving 8 x 8 = 64 subtasks over a 16-chunk
     * square; addFirst runs them before the next rough pair, in reverse insertion order.
     */
    private void enqueueFineSearchAround(ChunkPos originChunkPos) {
        final int FINE_SEARCH_STEP = CHUNKS_SEARCH_STEP / 4; // 2
        for (int dx = -CHUNKS_SEARCH_STEP; dx < CHUNKS_SEARCH_STEP; dx += FINE_SEARCH_STEP) {
            for (int dz = -CHUNKS_SEARCH_STEP; dz < CHUNKS_SEARCH_STEP; dz += FINE_SEARCH_STEP) {
                ChunkPos retroSearchPos = new ChunkPos(originChunkPos.getX() + dx, originChunkPos.getZ() + dz);
                subTaskQueue.addFirst(new SearchSubTask(retroSearchPos, SearchSubTask.Phase.SCAN_TRANSITIONS));
            }
        }
    }

    /**
     * Any biome not listed, beaches included, counts as land for transition detection.
     */
    private static boolean isOcean(Biome biome) {
        return biome == Biome.OCEAN
                || biome == Biome.DEEP_OCEAN
                || biome == Biome.COLD_OCEAN
                || biome == Biome.DEEP_COLD_OCEAN
                || biome == Biome.LUKEWARM_OCEAN
                || biome == Biome.DEEP_LUKEWARM_OCEAN
                || biome == Biome.WARM_OCEAN
                || biome == Biome.FROZEN_OCEAN
                || biome == Biome.DEEP_FROZEN_OCEAN;
    }

    private static int[] getPosXzAtStep(int step) {
        // Ring r covers steps (2r-1)^2 through (2r+1)^2 - 1; step 0 gives radius 0 and negative
        // additionalSteps, returning (0,0).
        int radius = (((int) Math.sqrt(step)) + 1) / 2;
        int additionalSteps = step - (2*radius - 1) * (2*radius - 1);

        // Each ring starts at corner (radius, radius) and walks down the right side, left along
        // the bottom, up the left, then right along the top; e.g. step 4 goes (1,1), (1,0),
        // (1,-1), (0,-1).
        int x = radius;
        int y = radius;
        int i = 0;
        while (i < additionalSteps) {
            int xStep = 0, yStep = 0;
            boolean isRight = x == radius;
            boolean isLeft = x == -radius;
            boolean isTop = y == radius;
            boolean isDown = y == -radius;
            if (isRight && !isDown) {
                xStep = 0;
                yStep = -1;
            } else if (isDown && !isLeft) {
                xStep = -1;
                yStep = 0;
            } else if (isLeft && !isTop) {
                xStep = 0;
                yStep = 1;
            } else {
                xStep = 1;
                yStep = 0;
            }

            x += xStep;
            y += yStep;
            ++i;
        }

        return new int[] { x, y };
    }
}
