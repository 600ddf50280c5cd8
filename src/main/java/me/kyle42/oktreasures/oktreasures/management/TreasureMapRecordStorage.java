package me.kyle42.oktreasures.oktreasures.management;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.util.LocationFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The records of which shipwreck chest points to which treasure, kept as JSON in the file at
 * path. Map items are linked to their record by the record's chest, stored in the item's
 * persistent data container.
 */
public class TreasureMapRecordStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final NamespacedKey RECORD_CHEST_KEY = new NamespacedKey("oktreasures", "treasure_record_chest");

    private final transient OkTreasures okTreasures;
    private final String path;
    private final List<Record> records = new ArrayList<>();

    public TreasureMapRecordStorage(OkTreasures okTreasures, String path) {
        this.okTreasures = okTreasures;
        this.path = path;
    }

    /**
     * Returns null for an empty file. The path is the one the file holds, null if it has none.
     */
    public static TreasureMapRecordStorage loadFromFile(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return GSON.fromJson(reader, TreasureMapRecordStorage.class);
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Runs on its own thread while the main thread may add records. A failed write is only
     * logged.
     */
    public synchronized void save() {
        try (Writer writer = Files.newBufferedWriter(Path.of(path))) {
            GSON.toJson(this, writer);
        } catch (IOException ex) {
            OkTreasures.getPluginLogger().severe(String.format("Failed to save treasure records to %s", path));
            ex.printStackTrace();
        }
    }

    public synchronized void addRecord(Record record) {
        records.add(record);
    }

    public Record getRecordForChestAt(Location chestLoc) {
        return getRecordForChest(new LocationFormatter(chestLoc).formattedBlockLocation());
    }

    public void associateRecordToItemStack(Record record, ItemStack itemStack) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.getPersistentDataContainer().set(RECORD_CHEST_KEY, PersistentDataType.STRING, record.chest);
        itemStack.setItemMeta(meta);
    }

    /**
     * The record the stack was associated to, or null.
     */
    public Record recordOfMapItemStack(ItemStack itemStack) {
        String chest = itemStack.getItemMeta().getPersistentDataContainer().get(RECORD_CHEST_KEY, PersistentDataType.STRING);
        return getRecordForChest(chest);
    }

    private Record getRecordForChest(String chest) {
        for (Record record : records) {
            if (record.chest.equals(chest)) {
                return record;
            }
        }
        return null;
    }

    /**
     * A shipwreck chest and the treasure it points to, each by world name and block coordinates;
     * the chest as LocationFormatter writes it.
     */
    public static class Record {
        private final String chest;
        private final String treasureWorld;
        private final int[] treasure;

        public Record(Location chest, Location treasureDestination) {
            this.chest = new LocationFormatter(chest).formattedBlockLocation();
            this.treasureWorld = treasureDestination.getWorld().getName();
            this.treasure = new int[]{treasureDestination.getBlockX(), treasureDestination.getBlockY(), treasureDestination.getBlockZ()};
        }

        public Location getTreasureDestination() {
            return new Location(Bukkit.getWorld(treasureWorld), treasure[0], treasure[1], treasure[2]);
        }
    }
}
