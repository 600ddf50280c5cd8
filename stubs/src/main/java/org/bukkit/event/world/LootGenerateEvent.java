// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;

public class LootGenerateEvent extends Event {
    private final LootTable lootTable;
    private final List<ItemStack> loot;
    private final LootContext lootContext;

    public LootGenerateEvent(LootTable lootTable, List<ItemStack> loot, LootContext lootContext) {
        this.lootTable = lootTable;
        this.loot = loot;
        this.lootContext = lootContext;
    }

    public LootTable getLootTable() {
        return lootTable;
    }

    /** The loot, which handlers may change. */
    public List<ItemStack> getLoot() {
        return loot;
    }

    public LootContext getLootContext() {
        return lootContext;
    }
}
