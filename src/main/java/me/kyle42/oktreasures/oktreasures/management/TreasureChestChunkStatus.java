package me.kyle42.oktreasures.oktreasures.management;

import org.bukkit.Chunk;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;

/**
 * Where a chunk's shipwreck map chest is in its treasure search. The status is stored in the
 * chunk's persistent data container, so it lasts with the chunk.
 */
public enum TreasureChestChunkStatus {
    UNSEEN,
    SEARCHING,
    SEARCH_ENDED,
    OPENED;

    private static final NamespacedKey CHUNK_STATUS_KEY = new NamespacedKey("oktreasures", "treasure_chest_chunk_status");

    /**
     * A chunk with no stored status is UNSEEN.
     */
    public static TreasureChestChunkStatus ofChunk(Chunk chunk) {
        String status = chunk.getPersistentDataContainer().get(CHUNK_STATUS_KEY, PersistentDataType.STRING);
        return status == null ? UNSEEN : valueOf(status);
    }

    public void applyToChunk(Chunk chunk) {
        chunk.getPersistentDataContainer().set(CHUNK_STATUS_KEY, PersistentDataType.STRING, name());
    }
}
