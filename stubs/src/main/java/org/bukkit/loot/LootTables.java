// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.loot;

import org.bukkit.NamespacedKey;

public enum LootTables {
    SHIPWRECK_MAP("chests/shipwreck_map"),
    BURIED_TREASURE("chests/buried_treasure");

    private final LootTable lootTable;

    LootTables(String key) {
        lootTable = new LootTable(new NamespacedKey("minecraft", key));
    }

    public LootTable getLootTable() {
        return lootTable;
    }
}
