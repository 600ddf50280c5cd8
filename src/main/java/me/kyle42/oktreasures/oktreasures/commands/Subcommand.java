/*
 * Base type for oktreasures subcommands: run handles one sender's invocation, and getName supplies
 * a non-null name.
 */
package me.kyle42.oktreasures.oktreasures.commands;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public abstract class Subcommand {

    public abstract void run(CommandSender sender);

    public abstract @NotNull String getName();

}
