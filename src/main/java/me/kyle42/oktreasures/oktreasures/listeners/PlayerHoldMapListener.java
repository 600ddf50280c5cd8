/*
 * Turns filled maps that the record storage knows as treasure maps into maps centred on their
 * treasure and marked with a red X. When a player switches hotbar slot, or clicks in an inventory
 * with a filled map on the cursor, both hands are checked one tick later. Each recorded map whose
 * view wasn't made here gets a new view. The set of made view ids lives in memory only, so it
 * starts empty on every enable.
 */
package me.kyle42.oktreasures.oktreasures.listeners;

import java.util.HashSet;
import java.util.Set;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.management.TreasureMapRecordStorage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapCursor;
import org.bukkit.map.MapCursorCollection;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.jetbrains.annotations.NotNull;

public class PlayerHoldMapListener implements Listener {

    private final OkTreasures okTreasures;
    // Ids of the views made here, which already show their treasure.
    private final Set<Integer> treasureMapViewIds = new HashSet<>();

    public PlayerHoldMapListener(OkTreasures plugin) {
        this.okTreasures = plugin;
    }

    @EventHandler
    public void onPlayerHoldMap(PlayerItemHeldEvent event) {
        // PlayerItemHeldEvent fires before the held slot changes, so the hands are read a tick
        // later, once they show the new item.
        Bukkit.getScheduler().runTaskLater(okTreasures, () -> {
            setupHeldOkTreasuresMap(event.getPlayer());
        }, 1L);
    }

    @EventHandler
    public void onPlayerHoldMap(InventoryClickEvent event) {
        // The cursor item is the one from before the click; waiting a tick lets the click finish
        // moving it first.
        if (event.getCursor() != null && event.getCursor().getType() == Material.FILLED_MAP) {
            Bukkit.getScheduler().runTaskLater(okTreasures, () -> {
                setupHeldOkTreasuresMap((Player) event.getWhoClicked());
            }, 1L);
        }
    }

    private void setupHeldOkTreasuresMap(Player player) {
        ItemStack mainHandItemStack = player.getInventory().getItemInMainHand();
        ItemStack offHandItemStack = player.getInventory().getItemInOffHand();
        if (mainHandItemStack.getType() == Material.FILLED_MAP) {
            applyOkTreasuresMapView(mainHandItemStack);
        }
        if (offHandItemStack.getType() == Material.FILLED_MAP) {
            applyOkTreasuresMapView(offHandItemStack);
        }
    }

    /**
     *
     * @param mapStack the map {@link ItemStack}
     * @return {@code true} if the item stack has been changed
     */
    private boolean applyOkTreasuresMapView(ItemStack mapStack) {
        TreasureMapRecordStorage.Record mapRecord = okTreasures.getTreasureMapRecordStorage().recordOfMapItemStack(mapStack);
        if (mapRecord != null) {
            MapMeta mapMeta = (MapMeta) mapStack.getItemMeta();
            if (mapMeta.hasMapView() && treasureMapViewIds.contains(mapMeta.getMapView().getId())) {
                return false;
            }

            // A map that has no view made here gets a new one, made once.
            MapView view = Bukkit.createMap(mapRecord.getTreasureDestination().getWorld());
            treasureMapViewIds.add(view.getId());

            mapMeta.setLocationName("Treasure map");

            // Centring on the treasure block puts the treasure at cursor position 0, 0.
            view.setCenterX(mapRecord.getTreasureDestination().getBlockX());
            view.setCenterZ(mapRecord.getTreasureDestination().getBlockZ());

            view.setWorld(mapRecord.getTreasureDestination().getWorld());
            view.setTrackingPosition(true);
            view.setUnlimitedTracking(true);
            view.setScale(MapView.Scale.CLOSE);

            // The renderer runs on every render call, so the red X is set again each time the map
            // is drawn.
            view.addRenderer(new MapRenderer() {
                @Override
                public void render(@NotNull MapView map, @NotNull MapCanvas canvas, @NotNull Player player) {
                    MapCursorCollection cursors = new MapCursorCollection();

                    // Center cursor is guaranteed to be for the treasure
                    cursors.addCursor(new MapCursor((byte) 0, (byte) 0, (byte) 1, MapCursor.Type.RED_X, true));

                    canvas.setCursors(cursors);
                }
            });

            mapMeta.setMapView(view);

            // getItemMeta returns a copy, so the changed meta only takes effect once it is written
            // back here.
            mapStack.setItemMeta(mapMeta);
            return true;
        }
        return false;
    }

}
