// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.map.MapView;
import org.bukkit.scheduler.BukkitScheduler;

/** Answers for the one running server. */
public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static List<World> getWorlds() {
        // Always the single world of this server, where Bukkit lists every loaded world.
        return List.of(server.world);
    }

    public static World getWorld(String name) {
        return server.world.getName().equals(name) ? server.world : null;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static boolean isPrimaryThread() {
        return Thread.currentThread() == server.mainThread;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static MapView createMap(World world) {
        return new MapView(server.nextMapId.incrementAndGet(), world);
    }
}
