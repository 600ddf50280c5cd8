// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTables;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapView;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the server in the working directory with the plug-in jar named on the command line, and
 * runs the lines typed on standard input.
 */
public class Console {
    private static final String USAGE = String.join("\n",
            "Lines: biome X1 Z1 X2 Z2 BIOME | join NAME X Z | move NAME X Z | tp NAME X Z",
            "  shipwreck X Y Z | open NAME X Y Z | hold NAME | click NAME | hand NAME | block X Y Z",
            "  wait SECONDS | NAME: /COMMAND ARGS | COMMAND ARGS | stop");

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(System.getProperty("user.dir")));
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        server.sync(() -> JavaPlugin.load(server, loader));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                console.run(line);
            } catch (CompletionException e) {
                e.getCause().printStackTrace();
            }
        }
        System.exit(0);
    }

    /** Runs one line: "wait" on the calling thread, everything else on the main thread. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("wait")) {
            try {
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            } catch (IndexOutOfBoundsException | NumberFormatException | InterruptedException e) {
                server.print(USAGE);
            }
        } else if (!words[0].isEmpty()) {
            server.sync(() -> {
                try {
                    handle(line.trim(), words);
                } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                    server.print(USAGE);
                }
                return null;
            });
        }
    }

    private void handle(String line, String[] words) {
        World world = server.world;
        switch (words[0]) {
            case "biome" -> world.paint(number(words[1]), number(words[2]), number(words[3]), number(words[4]), Biome.valueOf(words[5]));
            case "join" -> {
                Player player = new Player(words[1], new Location(world, number(words[2]), 64, number(words[3])));
                server.players.put(player.getName(), player);
                call(new PlayerJoinEvent(player));
            }
            case "move", "tp" -> {
                Player player = player(words[1]);
                Location to = new Location(world, number(words[2]), 64, number(words[3]));
                // Unlike a real server, which keeps a player in place when a listener cancels the
                // move or teleport, this moves the player even if the event is cancelled.
                call(words[0].equals("tp") ? new PlayerTeleportEvent(player, player.getLocation(), to)
                        : new PlayerMoveEvent(player, player.getLocation(), to));
                player.teleport(to);
            }
            case "shipwreck" -> {
                Block block = block(words, 1);
                block.setType(Material.CHEST);
                Chest chest = (Chest) block.getState();
                chest.setLootTable(LootTables.SHIPWRECK_MAP.getLootTable());
                chest.update(false, false);
                // Fires a chunk load event for a chunk that is already loaded; a real server fires
                // it only when the chunk actually loads.
                call(new ChunkLoadEvent(block.getChunk()));
            }
            case "open" -> open(player(words[1]), block(words, 2));
            case "hold" -> call(new PlayerItemHeldEvent(player(words[1])));
            case "click" -> {
                Player player = player(words[1]);
                call(new InventoryClickEvent(player, player.getInventory().getItemInMainHand()));
            }
            case "hand" -> hand(player(words[1]));
            case "block" -> {
                Block block = block(words, 1);
                Object lootTable = block.getState() instanceof Chest chest && chest.getLootTable() != null
                        ? chest.getLootTable().getKey() : null;
                server.print(block.getType() + " at " + words[1] + " " + words[2] + " " + words[3] + ", loot table " + lootTable);
            }
            default -> {
                if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
                    server.dispatchCommand(player(words[0].substring(0, words[0].length() - 1)),
                            line.substring(line.indexOf('/') + 1));
                } else {
                    server.dispatchCommand(server.console, line);
                }
            }
        }
    }

    /**
     * A chest with a loot table that the player may open generates its loot, a map and one other
     * item, and loses its loot table; the map goes into the player's main hand.
     */
    private void open(Player player, Block block) {
        PlayerInteractEvent interact = new PlayerInteractEvent(player, block);
        call(interact);
        if (interact.isCancelled() || !(block.getState() instanceof Chest chest) || chest.getLootTable() == null) {
            return;
        }
        // The loot is always a filled map and a gold ingot, whereas a real server rolls the
        // chest's loot table.
        List<ItemStack> loot = new ArrayList<>(List.of(new ItemStack(Material.FILLED_MAP), new ItemStack(Material.GOLD_INGOT)));
        call(new LootGenerateEvent(chest.getLootTable(), loot, new LootContext(block.getLocation())));
        chest.setLootTable(null);
        chest.update(false, false);
        server.print(player.getName() + " looted: " + loot.stream().map(Console::describe).collect(Collectors.joining(", ")));
        loot.stream().filter(item -> item.getType() == Material.FILLED_MAP).findFirst()
                .ifPresent(player.getInventory()::setItemInMainHand);
    }

    private void hand(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        String text = player.getName() + " holds " + describe(item);
        if (item.getItemMeta() instanceof MapMeta meta && meta.getMapView() != null) {
            MapView view = meta.getMapView();
            MapCanvas canvas = new MapCanvas();
            // The renderers run once, on demand, with a new canvas; a real server renders a map
            // again and again while it is held.
            view.getRenderers().forEach(renderer -> renderer.render(view, canvas, player));
            text += String.format(", map #%d of %s centred at %d %d, scale %s, cursors %s", view.getId(),
                    view.getWorld().getName(), view.getCenterX(), view.getCenterZ(), view.getScale(), canvas.getCursors());
        }
        server.print(text);
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.lore() == null) {
            return item.getType().toString();
        }
        return item.getType() + " " + meta.lore().stream().map(Server::plain).toList();
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private Player player(String name) {
        Player player = server.players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    /** The block at the coordinates that start at words[from]. */
    private Block block(String[] words, int from) {
        return server.world.getBlockAt(number(words[from]), number(words[from + 1]), number(words[from + 2]));
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }
}
