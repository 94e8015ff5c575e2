// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private Server server;
    private URLClassLoader loader;
    private YamlConfiguration config;

    /**
     * Loads a plug-in jar (or its classes folder) as the server does: reads its plugin.yml, loads
     * the main class with a class loader of its own, and gives it the folder plugins/NAME.
     */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(Server server, File file, File workingFolder) throws ReflectiveOperationException,
            IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()},
                JavaPlugin.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(workingFolder, "plugins/" + plugin.name);
        plugin.server = server;
        plugin.loader = loader;
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, settings) ->
                plugin.commands.put(name, new PluginCommand(name, settings.get("usage"))));
        return plugin;
    }

    public void onEnable() {
    }

    @Override
    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        // This stub gives a plain logger named after the plug-in, while Bukkit gives a
        // PluginLogger that prefixes each message with that name.
        return Logger.getLogger(name);
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            // Unlike Bukkit, whose config also takes the jar's config.yml as defaults, this stub
            // reads only the data folder's file, so missing keys get no fallback.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    /**
     * Copies config.yml out of the jar unless the data folder already has one.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
