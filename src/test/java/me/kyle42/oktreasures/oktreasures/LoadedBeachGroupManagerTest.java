/*
 * Checks that a player joining queues the beach groups around them, that only regions holding a
 * beach become loaded groups, and that the regions subcommand lists each group with its player
 * count.
 */
package me.kyle42.oktreasures.oktreasures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.stream.Collectors;

import me.kyle42.oktreasures.oktreasures.management.LoadedBeachGroupManager;
import me.kyle42.oktreasures.oktreasures.search.BeachesGroup;

import org.junit.jupiter.api.Test;

class LoadedBeachGroupManagerTest extends PluginTestBase {

    /**
     * Each beach is only the centre chunk of its region, which the search samples first. Region
     * (1, 1) is queued last, so once it is loaded the empty neighbours are searched too.
     */
    @Test
    void joinLoadsTheGroupsWithBeachesAroundThePlayer() {
        // The biome line takes chunk coordinates. The beach at chunk 256 lies in group (0, 0) and
        // the one at chunk 768 in group (1, 1). Block 100, 100 is chunk 6, so Alex stands in group
        // (0, 0).
        run("biome 256 256 256 256 BEACH", "biome 768 768 768 768 BEACH", "join Alex 100 100");
        LoadedBeachGroupManager manager = plugin.getLoadedBeachGroupManager();
        await(() -> manager.getGroupAtIfLoaded(new BeachesGroup.Position(world(), 1, 1)) != null);

        assertEquals(Set.of("256 256"), beachChunks(manager.getGroupAtIfLoaded(new BeachesGroup.Position(world(), 0, 0))));
        assertEquals(Set.of("768 768"), beachChunks(manager.getGroupAtIfLoaded(new BeachesGroup.Position(world(), 1, 1))));
        run("oktreasures regions");
        // (?s) lets the group capture every remaining line. The groups are compared as a set
        // because the loaded map has no fixed order.
        String groups = awaitOutput("^The following groups are loaded: \n((?s).*)").group(1);
        assertEquals(Set.of("(0, 0) [Chunk 0, 0 to 512, 512]. 1 player(s) inside.",
                "(1, 1) [Chunk 512, 512 to 1024, 1024]. 0 player(s) inside."), Set.of(groups.split("\n")));
    }

    private static Set<String> beachChunks(BeachesGroup group) {
        return group.getBeachVicinities().stream()
                .map(vicinity -> vicinity.getCenterBeachPos().getX() + " " + vicinity.getCenterBeachPos().getZ())
                .collect(Collectors.toSet());
    }
}
