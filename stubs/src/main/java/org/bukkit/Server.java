// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running server: one world, the online players, the commands, and the main thread that
 * runs the ticks, 20 a second. Everything it prints also stays in {@link #getOutput()}.
 */
public class Server {
    final World world = new World("world");
    final Map<String, Player> players = new ConcurrentHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final AtomicInteger nextMapId = new AtomicInteger();
    final Thread mainThread = new Thread(this::tick, "Server thread");
    private final File worldContainer;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean running = true;

    public final CommandSender console = message -> print(plain(message));

    public Server(File worldContainer) {
        this.worldContainer = worldContainer;
        Bukkit.server = this;
        mainThread.start();
    }

    private void tick() {
        while (running) {
            scheduler.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stop() {
        running = false;
    }

    /** Runs the task on the main thread and waits for its result. */
    public <T> T sync(Supplier<T> task) {
        return CompletableFuture.supplyAsync(task, scheduler.getMainThreadExecutor(null)).join();
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void register(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    public List<String> getOutput() {
        return output;
    }

    /** The plain text of a component, followed by what clicking it does. */
    public static String plain(Component component) {
        StringBuilder text = new StringBuilder(PlainTextComponentSerializer.plainText().serialize(component));
        appendClicks(component, text);
        return text.toString();
    }

    private static void appendClicks(Component component, StringBuilder text) {
        if (component.clickEvent() != null) {
            text.append(" [click: ").append(component.clickEvent().action()).append(' ')
                    .append(component.clickEvent().value()).append(']');
        }
        component.children().forEach(child -> appendClicks(child, text));
    }
}
