// Stand-in for the Paper server and its API: loads one plug-in, ticks its scheduler and takes
// console lines that stand in for players and the server console.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final CommandSender console;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = new CommandSender(out);
    }

    /** java -jar stand-in.jar plugin.jar, from the server folder; console lines come on stdin. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) lines.add(in.nextLine());
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (!server.handle(line)) return;
            }
            server.tick();
            Thread.sleep(50);
        }
    }

    /** Reads plugin.yml from the loader, creates the plug-in's main class and enables it. */
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        for (String name : description.getCommands()) commands.put(name, new PluginCommand());
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.attach(this, new File(folder, "plugins/" + description.getName()), description);
        plugin.onEnable();
    }

    public void tick() {
        scheduler.tick();
    }

    /** Handles one console line; false after stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +", 3);
        String rest = words.length > 2 ? words[2] : "";
        Player player = words.length > 1 ? players.get(words[1]) : null;
        if (player == null && Set.of("move", "chat", "cmd", "quit").contains(words[0])) {
            out.println("No such player.");
            return true;
        }
        switch (words[0]) {
            case "join" -> {
                String[] world = rest.split(" +");
                Set<String> permissions = Set.of(Arrays.copyOfRange(world, 1, world.length));
                World joined = new World(world[0].isEmpty() ? "world" : world[0]);
                // Adds the player without firing any join event, unlike Paper, which fires
                // PlayerJoinEvent.
                players.put(words[1], new Player(this, out, words[1], joined, permissions));
            }
            case "move" -> pluginManager.callEvent(new PlayerMoveEvent(player));
            // Fires the chat event on the calling thread, whereas Paper fires player chat off the
            // main thread.
            case "chat" -> pluginManager.callEvent(new AsyncPlayerChatEvent(player, rest));
            case "cmd" -> {
                pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, rest));
                // The command runs regardless of listeners, since these events have no cancelled
                // state, unlike Paper, where a cancelled preprocess event stops the command.
                dispatch(player, rest.substring(1));
            }
            case "quit" -> quit(player);
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            default -> dispatch(console, line.trim());
        }
        return true;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void quit(Player player) {
        players.remove(player.getName());
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** A copy, so a kick while looping over it is safe. */
    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }
}
