/*
 * Drives AFK enforcement from a repeating scheduler task. Listeners call mark or remove to reset a
 * player's clock in the shared AfkState. Each tick re-reads the config, skips exempt players and
 * disabled worlds, starts a clock for any untracked player, warns once past warn-after and kicks
 * past kick-after. The warned set limits the warning to once per inactive stretch, and mark clears
 * it so the next stretch can warn again. No checks run until startTask is called, and stopTask
 * cancels them.
 */
package dev.norvitra;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Ticks the server scheduler to check each player's AFK time, warns them
 * via action bar, then kicks once they cross the configured timeout.
 */
public class AfkTracker {

    private final NorviTra plugin;
    private final AfkState state;
    /**
     * Holds players already warned in their current inactive stretch, so the action bar warning is
     * not resent on every tick.
     */
    private final Set<UUID> warned = ConcurrentHashMap.newKeySet();
    private BukkitTask task;

    public AfkTracker(NorviTra plugin) {
        this.plugin = plugin;
        this.state = new AfkState();
    }

    public AfkState getState() {
        return state;
    }

    // ---- Activity marking (called from listeners) ----

    public void mark(UUID id) {
        state.mark(id);
        warned.remove(id); // activity clears the warning state
    }

    public void remove(UUID id) {
        state.remove(id);
        warned.remove(id);
    }

    // ---- Scheduler lifecycle ----

    public void startTask() {
        // Cancelling any existing timer first means a repeated call, such as on reload, leaves
        // exactly one timer running.
        stopTask();
        // The interval is in seconds and clamped to at least 1. The scheduler counts ticks, so the
        // default 5 becomes 100 ticks for both the first delay and the period.
        long interval = Math.max(1,
                plugin.getConfig().getLong("check-interval", 5));
        task = plugin.getServer().getScheduler().runTaskTimer(
                plugin, this::tick, interval * 20L, interval * 20L);
    }

    public void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        // Config values are in seconds and are re-read on every tick, so a reload takes effect at
        // once. The defaults give a kick at 300000 ms and a warning at 180000 ms.
        long kickAfter = plugin.getConfig().getLong("kick-after", 300) * 1000L;
        long warnAfter = plugin.getConfig().getLong("warn-after", 180) * 1000L;
        String kickMessage = color(plugin.getConfig().getString(
                "kick-message", "You were kicked for being AFK."));
        String warnMessage = color(plugin.getConfig().getString(
                "warn-message", "You have been inactive. Move or chat to stay."));

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            UUID id = player.getUniqueId();

            // Skip exempt players and worlds outside the configured list.
            if (isExempt(player) || !isWorldEnabled(player)) continue;

            // Untracked players start their inactivity clock here.
            if (state.afkMillis(id) == -1) {
                state.mark(id);
                continue;
            }

            long afk = state.afkMillis(id);
            // The kick is checked before the warning, so a player who crosses both thresholds
            // between ticks is kicked without being warned. remove also clears their warned flag.
            if (afk >= kickAfter) {
                player.kickPlayer(kickMessage);
                remove(id);
            } else if (afk >= warnAfter && !warned.contains(id)) {
                player.sendActionBar(warnMessage);
                warned.add(id);
            }
        }
    }

    // ---- Helpers ----

    private boolean isExempt(Player player) {
        List<String> exemptions =
                plugin.getConfig().getStringList("exempt-permissions");
        // Any single matching permission exempts the player. An empty list exempts nobody.
        for (String perm : exemptions) {
            if (player.hasPermission(perm)) return true;
        }
        return false;
    }

    private boolean isWorldEnabled(Player player) {
        List<String> worlds =
                plugin.getConfig().getStringList("enabled-worlds");
        // A "*" entry enables every world. An empty or missing list enables none, so no player is
        // checked.
        if (worlds.contains("*")) return true;
        return worlds.contains(player.getWorld().getName());
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
