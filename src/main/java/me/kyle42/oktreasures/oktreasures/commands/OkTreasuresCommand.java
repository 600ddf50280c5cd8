/*
 * Routes /oktreasures to a subcommand registered by name and picked by the first argument. With no
 * match it replies with the registered names instead of running anything.
 */
package me.kyle42.oktreasures.oktreasures.commands;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Executor of /oktreasures. The first argument names the subcommand to run.
 */
public class OkTreasuresCommand implements CommandExecutor {

    /**
     * Insertion order is kept, so the usage line lists subcommands in the order they were added.
     */
    private final Map<String, Subcommand> subcommands = new LinkedHashMap<>();

    public void addSubcommands(Subcommand... subcommands) {
        for (Subcommand subcommand : subcommands) {
            // A later subcommand with the same name replaces the earlier one but keeps its place
            // in the usage list.
            this.subcommands.put(subcommand.getName(), subcommand);
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        Subcommand subcommand = args.length > 0 ? subcommands.get(args[0]) : null;
        // No argument, or one that names no subcommand, gets the list of subcommands.
        if (subcommand == null) {
            sender.sendMessage(Component.text(
                    "Usage: /oktreasures <" + String.join("|", subcommands.keySet()) + ">",
                    NamedTextColor.RED
            ));
            return true;
        }
        // Arguments after the name are not passed on; the subcommand gets only the sender.
        subcommand.run(sender);
        return true;
    }
}
