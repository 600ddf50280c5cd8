/*
 * Finds, for a shipwreck chest opened in an UNSEEN chunk, a nearby beach spot where a column of
 * sand rests on sandstone, and records the chest-to-spot pairing. The search is a chain of futures
 * that switches threads. A pool thread waits for the chest's beach group to load. The main thread
 * gathers beach vicinities from that group and its neighbours and starts ten random chunk
 * inspections, and a pool thread waits for one of them to report a spot. The main thread then
 * stores the record. The chunk's status goes from UNSEEN to SEARCHING at the start, and to
 * SEARCH_ENDED when the chain completes or fails.
 */
package me.kyle42.oktreasures.oktreasures.search;

import java.nio.channels.InterruptedByTimeoutException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.management.LoadedBeachGroupManager;
import me.kyle42.oktreasures.oktreasures.management.TreasureChestChunkStatus;
import me.kyle42.oktreasures.oktreasures.management.TreasureMapRecordStorage;
import me.kyle42.oktreasures.oktreasures.util.LocationFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no search state of its own; each search keeps its lock and result in local variables, so
 * searches for different chests do not share them.
 */
public class TreasureLocator
{
    /**
     * Source of the beach group manager and the record storage used by every stage.
     */
    private final OkTreasures okTreasures;

    public TreasureLocator( OkTreasures okTreasures )
    {
        this.okTreasures = okTreasures;
    }

    /**
     * Must be called on the main thread. The future completes with null when the chunk is not
     * UNSEEN, when no spot is found, or when any stage throws. Otherwise it completes with the
     * spot, which is also recorded.
     */
    public CompletableFuture<Location> searchTreasurePlacementLocAsync(
            Location openedChestLoc )
    {
        if ( !Bukkit.isPrimaryThread() )
        {
            throw new IllegalStateException( "Calling treasure search off the main thread" );
        }

        // A chunk already SEARCHING or SEARCH_ENDED gets null at once and its status is left as it
        // is.
        if ( TreasureChestChunkStatus.ofChunk( openedChestLoc.getChunk() ) !=
             TreasureChestChunkStatus.UNSEEN )
        {
            return CompletableFuture.completedFuture( null );
        }

        // Candidate callbacks write a hit into the atomic reference and notify this lock; the
        // waiting stage reads the reference while holding the same lock.
        Object treasureFoundLock = new Object();
        AtomicReference<Location> foundTreasurePlacementLoc = new AtomicReference<>();

        // Set before any asynchronous stage runs, so a second call for this chunk while the search
        // runs is turned away by the check above.
        TreasureChestChunkStatus.SEARCHING.applyToChunk( openedChestLoc.getChunk() );

        OkTreasures.getPluginLogger()
                   .info( String.format( "Started treasure search for shipwreck chest at " +
                                         "%s[%s, %s, %s]",
                                         openedChestLoc.getWorld().getName(),
                                         openedChestLoc.getBlockX(),
                                         openedChestLoc.getBlockY(),
                                         openedChestLoc.getBlockZ() ) );

        // Runs on the default async pool, since it can block for about 60 s.
        Runnable waitForGroupLoad = () ->
        {
            BeachesGroup.Position pos = BeachesGroup.Position.fromLocation( openedChestLoc );

            try
            {
                waitUntilBeachesAreFound( pos );
            }
            catch ( InterruptedByTimeoutException ex )
            {
                // The timeout is logged only when some player is inside the group. Either way the
                // rethrown exception skips every later stage and goes to the exceptionallyAsync
                // handler.
                if ( pos.getPlayersInside().size() > 0 )
                {
                    OkTreasures.getPluginLogger().severe( String.format(
                            "Cannot place treasure: beach group near %s failed to load in time." +
                            " The server could be overloaded or the world generation could have " +
                            "been modified with plugins or datapacks (unsupported). ",
                            openedChestLoc ) );
                    ex.printStackTrace();
                }

                throw new RuntimeException( ex );
            }
        };

        // Runs on the main thread once the group is loaded, because
        // loadChunkAndGetGoodSpotForTreasure throws on any other thread.
        Runnable loadAndStartCandidatesSearch = () ->
        {
            // Bounds in chunks around the chest's chunk, passed to getBeachVicinitiesInRange.
            final int MIN_DISTANCE_CHUNKS = 18;
            final int MAX_DISTANCE_CHUNKS = 312;

            List<BeachVicinity> allNeighboringVicinities = new ArrayList<>();

            BeachesGroup.Position openedChestPos = BeachesGroup.Position.fromLocation(
                    openedChestLoc );

            // Vicinities are pooled from every group returned for the chest's group position.
            for ( BeachesGroup group : okTreasures.getLoadedBeachGroupManager()
                                                  .getGroupAndNeighborsAtIfLoaded(
                                                          openedChestPos ) )
            {
                allNeighboringVicinities.addAll( group.getBeachVicinitiesInRange(
                        ChunkPos.ofLocation( openedChestLoc ),
                        MIN_DISTANCE_CHUNKS,
                        MAX_DISTANCE_CHUNKS ) );
            }

            BeachVicinity[] candidateNeighborhoodsArr = allNeighboringVicinities.toArray(
                    new BeachVicinity[0] );

            // With no candidates this stage throws, which sends the chain to the exceptional
            // handler and skips the 90 s wait.
            if ( candidateNeighborhoodsArr.length == 0 )
            {
                throw new RuntimeException(
                        String.format( "No treasures found within reasonable distance of %s",
                                       openedChestLoc ) );
            }

            final int MAX_TESTED_CHUNKS = 10;

            // Draws are uniform with replacement, so one vicinity can be picked several times. The
            // loop only starts the loads and returns; results arrive later through the callbacks.
            for ( int i = 0; i < MAX_TESTED_CHUNKS; i++ )
            {
                BeachVicinity rndNeighborhood = candidateNeighborhoodsArr[
                        ThreadLocalRandom.current().nextInt( candidateNeighborhoodsArr.length ) ];

                // The centre beach position's x and z are passed as chunk coordinates.
                loadChunkAndGetGoodSpotForTreasure( openedChestLoc.getWorld(),
                                                    rndNeighborhood.getCenterBeachPos().getX(),
                                                    rndNeighborhood.getCenterBeachPos().getZ() )
                          .thenAccept( (loc) ->
                                       {
                                           // A null result leaves the reference as it was. A later
                                           // hit overwrites an earlier one, so the stage reads
                                           // whichever hit was set last before it looked.
                                           if ( loc != null )
                                           {
                                               foundTreasurePlacementLoc.set( loc );
                                               // notifyAll must be called while holding the lock,
                                               // as Object.notifyAll requires.
                                               synchronized ( treasureFoundLock )
                                               {
                                                   treasureFoundLock.notifyAll();
                                               }
                                           }
                                       } );
            }
        };

        // Blocks a pool thread for at most 90 s (90 * 1000 ms), or until the first hit notifies. A
        // hit set before the wait begins is read at once, without waiting.
        Function<Void, Location> waitForCandidatesSearchResult = (result) ->
        {
            final int TREASURE_SEARCH_TIMEOUT_SECS = 90;

            synchronized ( treasureFoundLock )
            {
                try
                {
                    if ( foundTreasurePlacementLoc.get() == null )
                    {
                        // A single timed wait, ended by a notify or by the 90 s limit. An
                        // interrupt also ends it and is treated like a timeout, and the reference
                        // is then read as it stands.
                        treasureFoundLock.wait( TREASURE_SEARCH_TIMEOUT_SECS * 1000 );
                    }
                }
                catch ( InterruptedException e )
                {
                }

                Location foundLoc = foundTreasurePlacementLoc.get();

                if ( foundLoc != null )
                {
                    OkTreasures.getPluginLogger().info( String.format(
                            "Found suitable treasure placement location. Shipwreck chest at %s " +
                            "will point to treasure at %s",
                            new LocationFormatter( openedChestLoc ).formattedBlockLocation(),
                            new LocationFormatter( foundLoc ).formattedBlockLocation() ) );
                    // A clone of the logged location is returned, so the caller never holds the
                    // instance the callbacks write.
                    return foundLoc.clone();
                }
                else
                {
                    // With no spot, the log separates a group that cannot be fetched now from a
                    // loaded group whose sampled chunks gave nothing.
                    BeachesGroup chestGroup = okTreasures.getLoadedBeachGroupManager()
                                                         .getGroupAtIfLoaded(
                                                                 BeachesGroup.Position.fromLocation(
                                                                         openedChestLoc ) );
                    if ( chestGroup == null )
                    {
                        OkTreasures.getPluginLogger().severe( String.format(
                                "Cannot place treasure: group containing %s was not populated " +
                                "when requested",
                                new LocationFormatter( openedChestLoc )
                                        .formattedBlockLocation() ) );
                    }
                    else
                    {
                        OkTreasures.getPluginLogger().severe( String.format(
                                "Cannot place treasure: gave up, no good chunks found near %s " +
                                "after %s seconds despite group being populated",
                                new LocationFormatter( openedChestLoc )
                                        .formattedBlockLocation(), TREASURE_SEARCH_TIMEOUT_SECS ) );
                    }

                    return null;
                }
            }
        };

        // Runs on the main thread, where the record and the chunk status are updated.
        Function<Location, Location> markSearchAsFinished = (locResult) ->
        {
            // A search that found no spot records nothing.
            if ( locResult != null )
            {
                okTreasures.getTreasureMapRecordStorage().addRecord(
                        new TreasureMapRecordStorage.Record( openedChestLoc, locResult ) );
            }

            // The status is set in a callback of an asynchronous chunk get at the chest's
            // location, after the record has been added.
            openedChestLoc.getWorld().getChunkAtAsync( openedChestLoc ).thenApply( (chunk) ->
            {
                TreasureChestChunkStatus.SEARCH_ENDED.applyToChunk( openedChestLoc.getChunk() );
                return null;
            } );
            // Passes the value on unchanged, so the caller's future holds null or the cloned
            // location.
            return locResult;
        };


        // Stages given this executor run on the server's main thread; the others run on the
        // default async pool.
        Executor mainThreadExecutor = Bukkit.getScheduler().getMainThreadExecutor( okTreasures );

        // The order matters: the group must be loaded before candidates are gathered, and
        // candidate loads must have started before the wait begins. An exception in any stage
        // skips the rest and reaches exceptionallyAsync, which marks the chunk SEARCH_ENDED and
        // yields null, so a failed search ends its chunk as a finished one does.
        return CompletableFuture.runAsync( waitForGroupLoad )
                                .thenRunAsync( loadAndStartCandidatesSearch, mainThreadExecutor )
                                .thenApplyAsync( waitForCandidatesSearchResult )
                                .thenApplyAsync( markSearchAsFinished, mainThreadExecutor )
                                .exceptionallyAsync( (thr) ->
                                                          {
                                                              thr.printStackTrace();
                                                              TreasureChestChunkStatus.SEARCH_ENDED
                                                                      .applyToChunk(
                                                                              openedChestLoc
                                                                                      .getChunk() );
                                                              return null;
                                                          }, mainThreadExecutor );
    }

    /**
     * Blocks the calling thread until the group at groupPos can be fetched, or throws
     * InterruptedByTimeoutException after about 60 s. It returns at once when the group is already
     * there.
     */
    private void waitUntilBeachesAreFound( BeachesGroup.Position groupPos )
            throws InterruptedByTimeoutException
    {
        final int MAX_WAIT_SECS = 60;
        Instant waitStart = Instant.now();

        LoadedBeachGroupManager loadedBeachGroupManager =
                okTreasures.getLoadedBeachGroupManager();

        if ( loadedBeachGroupManager.getGroupAtIfLoaded( groupPos ) != null ) return;

        synchronized ( loadedBeachGroupManager.NEW_GROUP_LOADED_LOCK )
        {
            // The group is checked again under the lock before each wait, so a load that lands
            // between the unlocked check and the lock is not waited for.
            while ( loadedBeachGroupManager.getGroupAtIfLoaded( groupPos ) == null )
            {
                // Elapsed time counts from the first call, so timed wakes, notifies for other
                // groups and interrupts all draw on one 60 s budget, measured in whole seconds.
                if ( ChronoUnit.SECONDS.between( waitStart, Instant.now() ) >= MAX_WAIT_SECS )
                    //if we've waited too long, just give up
                {
                    throw new InterruptedByTimeoutException();
                }

                try
                {
                    // Waiting releases the lock. The loop resumes on a notify of this lock, after
                    // 60 s, or on an interrupt, which is swallowed and treated as a wake.
                    loadedBeachGroupManager.NEW_GROUP_LOADED_LOCK.wait( MAX_WAIT_SECS * 1000 );
                }
                catch ( InterruptedException e )
                {
                }
            }
        }
    }

    /**
     * Must be called on the main thread. The future completes with the spot found in that chunk,
     * or null.
     */
    private CompletableFuture<Location> loadChunkAndGetGoodSpotForTreasure( World world,
                                                                            int chunkX,
                                                                            int chunkZ )
    {
        if ( !Bukkit.isPrimaryThread() )
        {
            throw new IllegalStateException( "Loading treasure search candidate chunks off the " +
                                             "main thread" );
        }

        // The snapshot is taken on the main thread, where the chunk loads, and inspected on the
        // common pool.
        return world.getChunkAtAsync( chunkX, chunkZ )
                    .thenApply( Chunk::getChunkSnapshot )
                    .thenApplyAsync( (snapshot) -> getGoodSpotForTreasureChest( world, snapshot ) );
    }

    /**
     * Returns the world position of a sandstone block lying under at least three sand blocks in
     * the snapshot's chunk, or null.
     */
    @Nullable
    private Location getGoodSpotForTreasureChest( World world, ChunkSnapshot snapshot )
    {
        // Columns are visited in random order. dx and dz are shuffled separately, so all 256
        // columns are tried, but the same dz order repeats for each dx.
        List<Integer> dxs = new ArrayList<>();
        List<Integer> dzs = new ArrayList<>();

        for ( int i = 0; i < 16; i++ )
        {
            dxs.add( i );
            dzs.add( i );
        }

        Collections.shuffle( dxs );
        Collections.shuffle( dzs );

        final int MAX_WATER_HEIGHT = 3;
        final int MIN_SAND_HEIGHT = 3;

        for ( int dx : dxs )
        {
            for ( int dz : dzs )
            {
                // dx and dz are offsets within the chunk, from 0 to 15.
                int yStart = snapshot.getHighestBlockYAt( dx, dz );

                BlockData topBlockData = snapshot.getBlockData( dx, yStart, dz );

                if ( topBlockData.getMaterial() ==
                     Material.WATER ) //if water is on top, check if it's not too high
                {
                    // The top block counts as the first water block, and the loop reads at most
                    // the two blocks below it.
                    int waterHeight = 1;

                    for ( int y = yStart - 1;
                          y > yStart - MAX_WATER_HEIGHT; y-- ) //check under the water
                    {
                        BlockData blockData = snapshot.getBlockData( dx, y, dz );

                        if ( blockData.getMaterial() != Material.WATER )
                        {
                            break;
                        }

                        waterHeight++;
                    }

                    if ( waterHeight > MAX_WATER_HEIGHT )
                    {
                        return null;
                    }

                    // Moves yStart to the first block under the counted water. For example, top
                    // water at 62 and water at 61 with 60 not water gives waterHeight 2 and yStart
                    // 60.
                    yStart -= waterHeight;
                }

                //check how high the sand goes
                int sandHeight = 0;

                // Reads the four blocks from yStart down to yStart - 3 and stops at the first
                // block that is not sand, so sandHeight ranges from 0 to 4.
                for ( int y = yStart; y >= yStart - MIN_SAND_HEIGHT; y-- )
                {
                    BlockData blockData = snapshot.getBlockData( dx, y, dz );

                    if ( blockData.getMaterial() != Material.SAND )
                    {
                        break;
                    }

                    sandHeight++;
                }

                if ( sandHeight >= MIN_SAND_HEIGHT )
                {
                    // For example, yStart 60 with sand at 60 to 58 gives ySandBottom 57, the first
                    // block under the sand, which is tested and returned.
                    int ySandBottom = yStart - sandHeight;

                    BlockData blockDataBelowSand = snapshot.getBlockData( dx, ySandBottom, dz );

                    // The column is accepted only when the block below the sand run is sandstone;
                    // otherwise the next column is tried.
                    if ( blockDataBelowSand.getMaterial() == Material.SANDSTONE )
                    {
                        // Chunk coordinate times 16 plus the offset gives the world block
                        // coordinate: chunk x -3 with dx 5 gives -43.
                        return new Location( world, ( snapshot.getX() * 16 ) + dx,
                                ySandBottom, ( snapshot.getZ() * 16 ) + dz );
                    }
                }
            }
        }

        // Reached when no column in the chunk qualifies.
        return null;
    }
}
