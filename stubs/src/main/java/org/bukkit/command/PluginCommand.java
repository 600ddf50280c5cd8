// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.command;

/** A command that plugin.yml names. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
