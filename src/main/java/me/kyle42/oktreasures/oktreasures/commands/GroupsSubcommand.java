/*
 * Subcommand that lists every loaded beach group to its sender in one message: a header followed
 * by one blue line per group giving its position, the chunk range it covers and how many players
 * are inside.
 */
package me.kyle42.oktreasures.oktreasures.commands;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.search.BeachesGroup;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class GroupsSubcommand extends Subcommand {

    private final OkTreasures okTreasures;

    public GroupsSubcommand(OkTreasures plugin) {
        this.okTreasures = plugin;
    }

    @Override
    public void run(CommandSender sender) {
        // With no loaded groups the sender still gets this header on its own.
        Component ret = Component.text("The following groups are loaded: ");
        for (BeachesGroup group : okTreasures.getLoadedBeachGroupManager().getLoadedGroups()) {
            // All seven values are read from the group's position object, including the set of
            // players inside.
            String groupDesc = String.format(
                    "(%d, %d) [Chunk %d, %d to %d, %d]. %d player(s) inside.",
                    group.getPosition().getX(),
                    group.getPosition().getZ(),
                    group.getPosition().getBottomLeftChunk().getX(),
                    group.getPosition().getBottomLeftChunk().getZ(),
                    group.getPosition().getTopRightChunk().getX(),
                    group.getPosition().getTopRightChunk().getZ(),
                    group.getPosition().getPlayersInside().size()
            );
            // Adventure components are immutable, so append returns a new component that must be
            // reassigned to ret.
            ret = ret.append(
                    Component.text("\n" + groupDesc, NamedTextColor.BLUE)
            );
        }
        sender.sendMessage(ret);
    }

    @Override
    public @NotNull String getName() {
        return "regions";
    }
}
