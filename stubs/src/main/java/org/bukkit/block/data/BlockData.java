// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
