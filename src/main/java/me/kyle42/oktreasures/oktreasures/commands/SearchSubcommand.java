/*
 * Player-only subcommand that simulates where a treasure chest would be placed if searched from
 * the player's current spot. It replies with clickable coordinates once the asynchronous search
 * finishes.
 */
package me.kyle42.oktreasures.oktreasures.commands;

import me.kyle42.oktreasures.oktreasures.OkTreasures;
import me.kyle42.oktreasures.oktreasures.search.TreasureLocator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SearchSubcommand extends Subcommand {

    private final OkTreasures okTreasures;

    public SearchSubcommand(OkTreasures plugin) {
        this.okTreasures = plugin;
    }

    @Override
    public void run(CommandSender sender) {
        if (sender instanceof Player) {
            // The location is taken now, so later movement doesn't change the search origin.
            Location playerLoc = ((Player) sender).getLocation();
            sender.sendMessage(Component.text("Simulating a random treasure placement from your location ..."));
            // The reply is sent inside the future's callback; the command returns before the
            // search ends.
            new TreasureLocator(okTreasures).searchTreasurePlacementLocAsync(playerLoc).thenApply((location) -> {
                String locStr = String.format("%d %d %d", location.getBlockX(), location.getBlockY(), location.getBlockZ());
                sender.sendMessage(Component.text(
                        "The treasure chest would be placed at: "
                ).append(
                        Component.text(
                                locStr,
                                NamedTextColor.BLUE
                        ).clickEvent(ClickEvent.suggestCommand("/tp " + locStr))));
                // The mapped future is never read, so the callback returns null.
                return null;
            });
        } else {
            sender.sendMessage(Component.text("This command can only be ran by a player!", NamedTextColor.RED));
        }
    }

    @Override
    public @NotNull String getName() {
        return "search";
    }


}
