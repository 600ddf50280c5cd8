// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit;

public enum Material {
    AIR, STONE, SAND, SANDSTONE, WATER, CHEST, FILLED_MAP, GOLD_INGOT
}
