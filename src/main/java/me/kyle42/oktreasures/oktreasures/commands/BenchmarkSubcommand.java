/*
 * Subcommand named benchmark that hands whichever sender invoked it, player or not, straight to
 * BeachesSearchTask.runBenchmarkAs.
 */
package me.kyle42.oktreasures.oktreasures.commands;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.search.BeachesSearchTask;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class BenchmarkSubcommand extends Subcommand {

    private final OkTreasures okTreasures;

    public BenchmarkSubcommand(OkTreasures plugin) {
        this.okTreasures = plugin;
    }

    @Override
    public void run(CommandSender sender) {
        BeachesSearchTask.runBenchmarkAs(sender);
    }

    @Override
    public @NotNull String getName() {
        return "benchmark";
    }
}
