// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.loot;

import net.kyori.adventure.key.Key;

import org.bukkit.NamespacedKey;

public class LootTable {
    private final NamespacedKey key;

    LootTable(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public Key key() {
        return key;
    }
}
