/*
 * Gives each test a new server in a temporary folder, with the plug-in loaded on the server's main
 * thread and a console to type lines into. Its helpers poll the server until the expected output
 * or state appears. Output is read through a cursor that only moves forward, so each awaited line
 * is matched once and later waits look only past it.
 */
package me.kyle42.oktreasures.oktreasures;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables the plug-in through its plugin.yml in a stand-in server, and types console lines.
 */
abstract class PluginTestBase {
    @TempDir
    File serverFolder;
    Server server;
    OkTreasures plugin;
    private Console console;
    private int outputRead;

    @BeforeEach
    void start() {
        server = new Server(serverFolder);
        console = new Console(server);
        // Reset along with the new server, whose output starts empty.
        outputRead = 0;
        // Loaded through server.sync, so enabling runs on the server's main thread.
        plugin = (OkTreasures) server.sync(() -> JavaPlugin.load(server, getClass().getClassLoader()));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() {
        // The new server uses the same temporary folder, so files the plug-in saved there can be
        // read back.
        stop();
        start();
    }

    World world() {
        return Bukkit.getWorlds().get(0);
    }

    void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    /**
     * Waits up to 30 s for a printed line after the last one matched.
     */
    Matcher awaitOutput(String regex) {
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
        await(() -> {
            List<String> output = server.getOutput();
            // The cursor moves past lines that do not match, so a skipped line is never looked at
            // again; on a match it stays on the matching line.
            for (; outputRead < output.size(); outputRead++) {
                if (pattern.matcher(output.get(outputRead)).find()) {
                    return true;
                }
            }
            return false;
        });
        // Matches the found line again to get its groups, then steps the cursor past it.
        Matcher matcher = pattern.matcher(server.getOutput().get(outputRead++));
        matcher.find();
        return matcher;
    }

    /**
     * Waits up to 30 s for the condition, checked on the main thread.
     */
    void await(BooleanSupplier condition) {
        // The condition runs on the main thread through server.sync every 50 ms; fail throws,
        // which ends the loop once 30 s have passed.
        for (long deadline = System.currentTimeMillis() + 30_000; !server.sync(condition::getAsBoolean); ) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
