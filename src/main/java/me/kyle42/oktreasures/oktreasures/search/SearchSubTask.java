/*
 * Immutable pairing of a chunk position with the search phase it was queued under, consumed two at
 * a time by the beach search queue.
 */
package me.kyle42.oktreasures.oktreasures.search;

class SearchSubTask {
    public enum Phase {
        ROUGH_SCAN,
        SCAN_TRANSITIONS
    }

    private final Phase phase;
    private final ChunkPos chunkPos;

    public SearchSubTask(ChunkPos chunkPos, Phase phase) {
        this.chunkPos = chunkPos;
        this.phase = phase;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public Phase getPhase() {
        return phase;
    }
}
