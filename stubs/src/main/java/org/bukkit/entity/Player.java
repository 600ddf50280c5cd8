// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** A player whose messages and action bar are printed with the player's name. */
public class Player implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private volatile Location location;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print(name + ": " + Server.plain(message));
    }

    public void sendActionBar(Component message) {
        Bukkit.getServer().print(name + " (action bar): " + Server.plain(message));
    }
}
