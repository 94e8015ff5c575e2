// Stand-in for the Paper server API; not part of the plug-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small server with one world, "world", that loads one plug-in and takes players' actions as
 * lines of text (see the README). It is also the plug-in manager and the scheduler.
 */
public final class Server implements PluginManager, BukkitScheduler {

    private final World world = new World("world");
    /** Everyone who ever joined, so persistent data outlives a quit. */
    private final Map<UUID, Player> players = new HashMap<>();
    private final Map<UUID, Player> onlinePlayers = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private final CommandSender console = message -> print("console: " + message);
    private final StringBuilder output = new StringBuilder();
    private final JavaPlugin plugin;
    private long currentTick;

    /**
     * Loads and enables the plug-in at pluginFile, with its data folder under workingFolder.
     */
    public Server(File pluginFile, File workingFolder) throws Exception {
        Bukkit.setServer(this);
        plugin = JavaPlugin.load(this, pluginFile, workingFolder);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.print(server.handle(line));
        }
    }

    /**
     * Runs one line of input and returns what it printed, one line each.
     */
    public String handle(String line) {
        output.setLength(0);
        String[] words = line.strip().split(" ");
        try {
            switch (words[0]) {
                case "join" -> {
                    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
                    Player player = players.computeIfAbsent(id, key -> new Player(this, words[1], key));
                    player.setLocation(location(words));
                    onlinePlayers.put(id, player);
                }
                case "move" -> online(words[1]).setLocation(location(words));
                case "op" -> online(words[1]).setOp(true);
                case "quit" -> quit(online(words[1]));
                case "wait" -> runTicks(Long.parseLong(words[1]));
                case "tab" -> {
                    String[] input = line.stripLeading().split(" ", -1);
                    PluginCommand command = command(input[2]);
                    print(input[1] + " tab: " + (command == null ? List.of() : command.tabComplete(online(input[1]),
                            input[2].substring(1), Arrays.copyOfRange(input, 3, input.length))));
                }
                default -> {
                    CommandSender sender = words[0].equals("console") ? console : online(words[0]);
                    PluginCommand command = command(words[1]);
                    if (command == null) {
                        sender.sendMessage("Unknown command.");
                    } else {
                        command.execute(sender, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
                    }
                }
            }
        } catch (Exception exception) {
            print("Could not run \"" + line + "\": " + exception);
        }
        return output.toString();
    }

    public void print(String line) {
        output.append(line).append('\n');
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Player getPlayer(UUID id) {
        return onlinePlayers.get(id);
    }

    public Collection<Player> getOnlinePlayers() {
        // A copy, where Bukkit returns an unmodifiable view of the live player list.
        return List.copyOf(onlinePlayers.values());
    }

    /**
     * Bukkit's Server is an interface with separate plugin manager and scheduler objects; this one
     * class plays all three, so both getters return the server itself.
     */
    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /**
     * Returns nothing, where Bukkit returns a BukkitTask; tasks run only as wait lines advance
     * currentTick, not on a clock.
     */
    @Override
    public void runTaskLater(Plugin owner, Runnable task, long delayTicks) {
        tasks.add(Map.entry(currentTick + Math.max(1, delayTicks), task));
    }

    private void runTicks(long ticks) {
        for (long end = currentTick + ticks; currentTick < end; ) {
            currentTick++;
            List<Map.Entry<Long, Runnable>> due = tasks.stream().filter(task -> task.getKey() <= currentTick).toList();
            tasks.removeAll(due);
            due.forEach(task -> task.getValue().run());
        }
    }

    /**
     * As on a server, the quit event is handled while the player is still listed as online.
     */
    private void quit(Player player) throws ReflectiveOperationException {
        PlayerQuitEvent event = new PlayerQuitEvent(player);
        // Handlers run in registration order; the EventPriority and ignoreCancelled settings that
        // Bukkit honours are not read.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                handler.getValue().invoke(handler.getKey(), event);
            }
        }
        onlinePlayers.remove(player.getUniqueId());
    }

    private Player online(String name) {
        return onlinePlayers.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    private PluginCommand command(String typed) {
        return typed.startsWith("/") ? plugin.getCommand(typed.substring(1).toLowerCase()) : null;
    }

    private Location location(String[] words) {
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), 0, 0);
    }
}
