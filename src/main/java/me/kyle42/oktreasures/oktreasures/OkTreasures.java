/*
 * Plugin entry point that wires the rest of the program together when enabled. It builds the beach
 * group manager and publishes the logger statically. It registers the oktreasures command and
 * three listeners, then loads or creates treasures.json as the map record storage. Last, it starts
 * a thread that drains the manager's pending load queue. Commands and listeners get this instance
 * and reach the manager and record storage through its getters, so both stay null until onEnable
 * has set them.
 */
package me.kyle42.oktreasures.oktreasures;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import me.kyle42.oktreasures.oktreasures.commands.BenchmarkSubcommand;
import me.kyle42.oktreasures.oktreasures.commands.GroupsSubcommand;
import me.kyle42.oktreasures.oktreasures.commands.OkTreasuresCommand;
import me.kyle42.oktreasures.oktreasures.commands.SearchSubcommand;
import me.kyle42.oktreasures.oktreasures.listeners.LootListener;
import me.kyle42.oktreasures.oktreasures.listeners.PlayerHoldMapListener;
import me.kyle42.oktreasures.oktreasures.listeners.PlayerMovementListener;
import me.kyle42.oktreasures.oktreasures.management.LoadedBeachGroupManager;
import me.kyle42.oktreasures.oktreasures.management.TreasureMapRecordStorage;

import org.bukkit.plugin.java.JavaPlugin;

public final class OkTreasures extends JavaPlugin {
    private LoadedBeachGroupManager beachGroupManager;
    private TreasureMapRecordStorage treasureMapRecordStorage;
    /**
     * Static so code without a plugin reference can log; it is null until onEnable assigns it.
     */
    private static Logger logger;

    public LoadedBeachGroupManager getLoadedBeachGroupManager() {
        return beachGroupManager;
    }

    public static Logger getPluginLogger() {
        return logger;
    }

    public TreasureMapRecordStorage getTreasureMapRecordStorage() {
        return treasureMapRecordStorage;
    }

    @Override
    public void onEnable() {
        beachGroupManager = new LoadedBeachGroupManager(this);

        logger = getLogger();

        registerCommands();

        registerListeners();

        try {
            loadOrCreateDataFiles();
        }
        catch (IOException ex) {
            // Wrapping the IOException makes onEnable itself fail rather than carry on without
            // record storage.
            throw new RuntimeException(ex);
        }

        // The queue is consumed on a separate, named thread, so the server thread never runs
        // consumePendingLoadsQueue itself.
        new Thread(() -> {
            Thread.currentThread().setName("OkTreasures group load queue consumer");
            beachGroupManager.consumePendingLoadsQueue();
        }).start();
    }

    private void registerCommands() {
        OkTreasuresCommand mainCommand = new OkTreasuresCommand();
        mainCommand.addSubcommands(new SearchSubcommand(this),
                new GroupsSubcommand(this),
                new BenchmarkSubcommand(this));
        // plugin.yml must declare oktreasures; otherwise getCommand returns null and this line
        // throws.
        getCommand("oktreasures").setExecutor(mainCommand);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(
                new LootListener(this),
                this
        );

        getServer().getPluginManager().registerEvents(
                new PlayerMovementListener(this),
                this
        );

        getServer().getPluginManager().registerEvents(
                new PlayerHoldMapListener(this),
                this
        );
    }

    /**
     * A missing file is created empty first. Storage that loads with a path is kept. Storage
     * without a path is logged and its file renamed to treasures.json.old, and a fresh storage is
     * then saved under the original name. The same fresh save happens when loading returns null.
     */
    private void loadOrCreateDataFiles() throws IOException {
        File treasuresJson = new File(this.getDataFolder(), "treasures.json");
        if (!treasuresJson.exists()) {
            treasuresJson.getParentFile().mkdirs();
            //noinspection ResultOfMethodCallIgnored
            treasuresJson.createNewFile();
        }
        TreasureMapRecordStorage mapRecordStorage = TreasureMapRecordStorage.loadFromFile(treasuresJson);
        if (mapRecordStorage != null) {
            if (mapRecordStorage.getPath() != null) {
                treasureMapRecordStorage = mapRecordStorage;
                return;
            }
            getPluginLogger().severe("Missing file path in treasures.json, please manually migrate your data from treasures.json.old");
            File oldTreasuresJson = new File(this.getDataFolder(), "treasures.json.old");
            if (!treasuresJson.renameTo(oldTreasuresJson)) {
                getPluginLogger().severe("Failed to rename treasures.json to treasures.json.old");
            }
        }
        mapRecordStorage = new TreasureMapRecordStorage(this, treasuresJson.getPath());
        mapRecordStorage.save();
        treasureMapRecordStorage = mapRecordStorage;
    }
}
