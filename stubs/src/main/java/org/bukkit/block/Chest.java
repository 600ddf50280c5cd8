// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.block;

import org.bukkit.loot.LootTable;

public class Chest extends BlockState {
    private LootTable lootTable;

    public Chest(Block block) {
        super(block);
        lootTable = block.getWorld().getLootTable(block.getX(), block.getY(), block.getZ());
    }

    public LootTable getLootTable() {
        return lootTable;
    }

    public void setLootTable(LootTable lootTable) {
        this.lootTable = lootTable;
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        block.getWorld().setLootTable(block.getX(), block.getY(), block.getZ(), lootTable);
        return true;
    }
}
