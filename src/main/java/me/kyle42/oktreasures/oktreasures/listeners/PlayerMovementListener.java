/*
 * Keeps the group manager in step with where players are and where shipwreck map chests appear.
 * Joining enqueues loading around the player's group. Moving or teleporting into another chunk
 * that also lies in another group enqueues loading around the destination. It then refreshes, and
 * may unload, the loaded groups around both the old and new group. Loading a chunk that holds a
 * chest with the shipwreck_map loot table starts an asynchronous treasure search from that chest.
 */
package me.kyle42.oktreasures.oktreasures.listeners;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.search.BeachesGroup;
import me.kyle42.oktreasures.oktreasures.search.TreasureLocator;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.ChunkLoadEvent;

public class PlayerMovementListener implements Listener {

    private final OkTreasures okTreasures;

    public PlayerMovementListener(OkTreasures okTreasures) {
        this.okTreasures = okTreasures;
    }

    @EventHandler
    public void onPlayerChangeGroup(PlayerMoveEvent event) {
        handlePlayerGroupChange(event.getFrom(), event.getTo());
    }

    @EventHandler
    public void onPlayerChangeGroup(PlayerTeleportEvent event) {
        handlePlayerGroupChange(event.getFrom(), event.getTo());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        BeachesGroup.Position playerGroupPos = BeachesGroup.Position.fromLocation(event.getPlayer().getLocation());
        okTreasures.getLoadedBeachGroupManager().enqueueGroupAndNeighborsLoad(playerGroupPos);
    }

    @EventHandler
    public void onPlayerLoadShipwreckChunk(ChunkLoadEvent event) {
        // When a chunk has several such chests, the last one scanned is used.
        Location originChestLoc = null;
        for (BlockState tile : event.getChunk().getTileEntities()) {
            if (tile instanceof Chest) {
                Chest chest = (Chest) tile;
                // Only the key's value is compared, so the namespace is not checked.
                if (chest.getLootTable() != null && chest.getLootTable().key().value().equals("chests/shipwreck_map")) {
                    originChestLoc = chest.getLocation();
                }
            }
        }
        if (originChestLoc == null) {
            return;
        }
        // The returned future is dropped; nothing here waits on it.
        new TreasureLocator(okTreasures).searchTreasurePlacementLocAsync(originChestLoc);
    }

    private void handlePlayerGroupChange(Location locFrom, Location locTo) {
        // The cheap chunk comparison comes first, so moves within one chunk never compute group
        // positions.
        if (areChunksDifferent(locFrom, locTo)) {
            BeachesGroup.Position groupPosFrom = BeachesGroup.Position.fromLocation(locFrom);
            BeachesGroup.Position groupPosTo = BeachesGroup.Position.fromLocation(locTo);
            if (!groupPosFrom.equals(groupPosTo)) {
                okTreasures.getLoadedBeachGroupManager().enqueueGroupAndNeighborsLoad(groupPosTo);
                // Refresh activity of the groups around both positions, unloading inactive ones
                updateGroupActivity(groupPosFrom);
                updateGroupActivity(groupPosTo);
            }
        }
    }

    /**
     * Visits each loaded group at or beside the position. Every visited group is marked as having
     * players nearby when any player is in or near the given position, not near that group. The
     * mark is applied before isInactive is asked, and a group still reported inactive is unloaded
     * by its own position.
     */
    private void updateGroupActivity(BeachesGroup.Position position) {
        for (BeachesGroup loadedGroup : okTreasures.getLoadedBeachGroupManager().getGroupAndNeighborsAtIfLoaded(position)) {
            if (okTreasures.getLoadedBeachGroupManager().getPlayersInOrNear(position).size() > 0) {
                loadedGroup.markAsHavingPlayersNearbyNow();
            }
            if (loadedGroup.isInactive()) {
                okTreasures.getLoadedBeachGroupManager().unloadGroupAt(loadedGroup.getPosition());
            }
        }
    }

    private static boolean areChunksDifferent(Location loc1, Location loc2) {
        // Shifting right by 4 gives the 16-block chunk coordinate and floors negatives: block -1
        // is chunk -1, block 15 is chunk 0. A chunk of another world is a different chunk.
        return (loc1.getBlockX() >> 4) != (loc2.getBlockX() >> 4) || (loc1.getBlockZ() >> 4) != (loc2.getBlockZ() >> 4)
                || loc1.getWorld() != loc2.getWorld();
    }
}
