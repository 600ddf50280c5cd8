/*
 * Immutable pair of a chunk position and the scan phase that queued it, taken from the beach
 * search's work queue.
 */
package me.kyle42.oktreasures.oktreasures.search;

class BeachSearchStep {
  public enum Phase {
    ROUGH_SCAN, FINE_TRANSITION_SCAN
  }

  private final Phase phase;

  private final ChunkPos chunkPos;

  public BeachSearchStep(ChunkPos chunkPos, Phase phase) {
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
