// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.block;

public enum Biome {
    OCEAN, DEEP_OCEAN, COLD_OCEAN, DEEP_COLD_OCEAN, LUKEWARM_OCEAN, DEEP_LUKEWARM_OCEAN, WARM_OCEAN, FROZEN_OCEAN, DEEP_FROZEN_OCEAN, BEACH, PLAINS
}
