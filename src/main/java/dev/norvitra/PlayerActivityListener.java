package dev.norvitra;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Marks moving, chatting and command-running players active, feeds chat and
 * commands to the macro handler, and forgets players who leave.
 */
public class PlayerActivityListener implements Listener {

    private final NorviTra plugin;
    private final AfkTracker tracker;
    private final MacroHandler macroHandler;

    public PlayerActivityListener(NorviTra plugin, AfkTracker tracker, MacroHandler macroHandler) {
        this.plugin = plugin;
        this.tracker = tracker;
        this.macroHandler = macroHandler;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        tracker.mark(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String message = event.getMessage();
        tracker.mark(player.getUniqueId());
        // Chat arrives off the main thread; the macro detector's history is not thread-safe.
        plugin.getServer().getScheduler().runTask(plugin, () -> macroHandler.onChat(player, message));
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        tracker.mark(event.getPlayer().getUniqueId());
        macroHandler.onCommand(event.getPlayer(), event.getMessage());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        tracker.remove(event.getPlayer().getUniqueId());
        macroHandler.remove(event.getPlayer());
    }
}
