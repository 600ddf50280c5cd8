/*
 * Caches beach groups by position, and a single consumer thread fills the cache by searching the
 * region around each queued group position. Callers queue a position together with its eight
 * neighbours. A set of pending positions stops a position from being queued twice while it waits
 * or is being searched, and it is cleared after each search. The loaded map and the pending set
 * are concurrent, so other threads can read and unload groups while loads run. Waiters on the lock
 * object are woken after each attempt, whether it stored a group, found no beach or failed.
 */
package me.kyle42.oktreasures.oktreasures.management;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.search.BeachVicinity;
import me.kyle42.oktreasures.oktreasures.search.BeachesGroup;
import me.kyle42.oktreasures.oktreasures.search.BeachesSearchTask;

import org.bukkit.entity.Player;

/**
 * Holds the loaded beach groups and loads queued ones on the consumer thread. The main thread,
 * the consumer thread and the searches' pool threads all use it.
 */
public class LoadedBeachGroupManager {

    /**
     * Notified after every group load.
     */
    public final Object NEW_GROUP_LOADED_LOCK = new Object();

    private final OkTreasures okTreasures;
    private final Map<BeachesGroup.Position, BeachesGroup> loadedGroups = new ConcurrentHashMap<>();
    private final BlockingQueue<BeachesGroup.Position> pendingLoads = new LinkedBlockingQueue<>();
    // Queued or being searched.
    private final Set<BeachesGroup.Position> pendingPositions = ConcurrentHashMap.newKeySet();

    public LoadedBeachGroupManager(OkTreasures okTreasures) {
        this.okTreasures = okTreasures;
    }

    /**
     * Queues the group, then its 8 neighbours, skipping those already loaded or queued.
     */
    public void enqueueGroupAndNeighborsLoad(BeachesGroup.Position pos) {
        for (BeachesGroup.Position groupPos : withNeighbors(pos)) {
            // The add is the claim: it returns false if the position is already pending, so each
            // position is queued once until its search ends. A region whose search found no beach
            // is never stored, so a later call queues it again.
            if (!loadedGroups.containsKey(groupPos) && pendingPositions.add(groupPos)) {
                pendingLoads.add(groupPos);
            }
        }
    }

    /**
     * Loads queued groups for the plug-in's life, blocking while none is queued.
     */
    public void consumePendingLoadsQueue() {
        while (true) {
            BeachesGroup.Position pos;
            try {
                // take blocks until a position is queued; an interrupt is the only way out of the
                // loop.
                pos = pendingLoads.take();
            } catch (InterruptedException ex) {
                return;
            }
            try {
                // The search starts from the group's centre chunk, with a radius of half the
                // group's side length in chunks.
                Set<BeachVicinity> vicinities = new BeachesSearchTask(pos.getWorld(), pos.getCenterChunk(),
                        BeachesGroup.SIDE_LENGTH_CHUNKS / 2).findBeachNeighborhoods();
                // The group constructor takes no empty set, so a region with no beach loads no
                // group.
                if (!vicinities.isEmpty()) {
                    loadedGroups.put(pos, new BeachesGroup(pos, vicinities));
                }
            } catch (RuntimeException ex) {
                OkTreasures.getPluginLogger().severe(String.format(
                        "Failed to search beach group (%d, %d)", pos.getX(), pos.getZ()));
                ex.printStackTrace();
            } finally {
                // Cleared whatever the outcome, so a failed or empty region can be queued again.
                pendingPositions.remove(pos);
            }
            // Also runs when nothing was stored, so a waiter must check again for the group it
            // wants.
            synchronized (NEW_GROUP_LOADED_LOCK) {
                NEW_GROUP_LOADED_LOCK.notifyAll();
            }
        }
    }

    public BeachesGroup getGroupAtIfLoaded(BeachesGroup.Position pos) {
        return loadedGroups.get(pos);
    }

    public List<BeachesGroup> getGroupAndNeighborsAtIfLoaded(BeachesGroup.Position pos) {
        List<BeachesGroup> groups = new ArrayList<>();
        for (BeachesGroup.Position groupPos : withNeighbors(pos)) {
            BeachesGroup group = loadedGroups.get(groupPos);
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    public Collection<BeachesGroup> getLoadedGroups() {
        // A live view of the map: it shows later loads and unloads and can be iterated while the
        // consumer writes to it.
        return loadedGroups.values();
    }

    public List<Player> getPlayersInOrNear(BeachesGroup.Position pos) {
        List<Player> players = new ArrayList<>();
        for (BeachesGroup.Position groupPos : withNeighbors(pos)) {
            players.addAll(groupPos.getPlayersInside());
        }
        return players;
    }

    public void unloadGroupAt(BeachesGroup.Position pos) {
        // Only the map entry is dropped; a load already queued for the same position is untouched
        // and can store the group again.
        loadedGroups.remove(pos);
    }

    /**
     * The position first, then its 8 neighbours.
     */
    private static List<BeachesGroup.Position> withNeighbors(BeachesGroup.Position pos) {
        List<BeachesGroup.Position> positions = new ArrayList<>();
        positions.add(pos);
        // Nine positions in all. For (5, 7) the list is the centre, then (4, 6), (4, 7), (4, 8),
        // (5, 6), (5, 8), (6, 6), (6, 7), (6, 8).
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    positions.add(new BeachesGroup.Position(pos.getWorld(), pos.getX() + dx, pos.getZ() + dz));
                }
            }
        }
        return positions;
    }
}
