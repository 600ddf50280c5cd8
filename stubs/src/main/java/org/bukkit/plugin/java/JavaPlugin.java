// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Server server;
    private Logger logger;
    private File dataFolder;

    /**
     * Reads plugin.yml from the class loader, creates the main class, registers its commands and
     * enables it. Run it on the main thread.
     */
    public static JavaPlugin load(Server server, ClassLoader classLoader) {
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            String name = (String) description.get("name");
            JavaPlugin plugin = (JavaPlugin) classLoader.loadClass((String) description.get("main"))
                    .getDeclaredConstructor().newInstance();
            plugin.server = server;
            plugin.dataFolder = new File(server.getWorldContainer(), "plugins/" + name);
            plugin.logger = new Logger(name, null) {
            };
            plugin.logger.setUseParentHandlers(false);
            plugin.logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    server.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            @SuppressWarnings("unchecked")
            Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
            commands.keySet().forEach(command -> server.register(new PluginCommand(command)));
            // Paper calls onLoad first and enables the plug-in later, after loading all plug-ins;
            // this stub has no onLoad and enables at once.
            plugin.onEnable();
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in", e);
        }
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        // Paper returns null for a command owned by another plug-in, while this stub returns
        // whatever the server holds under that name.
        return server.getPluginCommand(name);
    }
}
