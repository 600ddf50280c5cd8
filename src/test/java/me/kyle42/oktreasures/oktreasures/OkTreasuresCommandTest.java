/*
 * Drives /oktreasures through the console: usage on a missing or unknown subcommand, a search
 * refused for the console and run for a player, and the benchmark's timing line.
 */
package me.kyle42.oktreasures.oktreasures;

import static java.lang.Integer.parseInt;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

class OkTreasuresCommandTest extends PluginTestBase {

    @Test
    void namesTheSubcommandsWithoutAKnownOne() {
        run("oktreasures", "oktreasures nosuch");
        // Awaited twice because each awaitOutput uses up the line it matched, one line per command
        // run.
        awaitOutput("^Usage: /oktreasures <search\\|regions\\|benchmark>$");
        awaitOutput("^Usage: /oktreasures <search\\|regions\\|benchmark>$");
    }

    @Test
    void searchIsForPlayersOnly() {
        run("oktreasures search");
        awaitOutput("^This command can only be ran by a player!$");
    }

    @Test
    void searchFromAPlayerFindsAPaintedBeach() {
        run("biome 280 250 290 260 BEACH", "join Alex 4100 4100", "Alex: /oktreasures search");
        awaitOutput("^Alex: Simulating a random treasure placement from your location \\.\\.\\.$");
        Matcher placed = awaitOutput("^Alex: The treasure chest would be placed at: (-?\\d+) (-?\\d+) (-?\\d+)"
                + " \\[click: suggest_command /tp \\1 \\2 \\3]$");
        // Shifting by 4 turns the block coordinates into chunk coordinates, the units the biome
        // line painted in. For example, block 4500 is in chunk 281.
        int chunkX = parseInt(placed.group(1)) >> 4;
        int chunkZ = parseInt(placed.group(3)) >> 4;
        assertTrue(chunkX >= 280 && chunkX <= 290 && chunkZ >= 250 && chunkZ <= 260, placed.group());
    }

    @Test
    void benchmarkReportsItsTime() {
        run("oktreasures benchmark");
        awaitOutput("^\\[OkTreasures] Running benchmark \\.\\.\\.$");
        awaitOutput("^\\[OkTreasures] Took \\d+ ms to search 30k x 30k area\\. $");
    }
}
