/*
 * Routes chat and command actions into a MacroDetector, keyed as "chat:" or "cmd:" plus the text.
 * When the detector reports enough repeats, the player is either kicked or given a four-digit
 * captcha, depending on the configured action. While a captcha is pending, that player's chat is
 * checked as an answer instead of being recorded. A repeating task kicks players whose captcha has
 * outlived the timeout. The captchas map is shared by the chat path, the scheduled enforcement and
 * that task, and reload rebuilds the detector and drops all pending captchas.
 */
package dev.norvitra;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Feeds chat and command actions into the macro detector and enforces the
 * configured action (kick or captcha) on suspected macro users.
 */
public class MacroHandler {

    private final NorviTra plugin;
    /**
     * Not final because reload replaces the detector, which discards all recorded history.
     */
    private MacroDetector detector;

    private record Captcha(String code, long issuedAtMs) {}

    private final Map<UUID, Captcha> captchas = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private BukkitTask captchaTask;

    public MacroHandler(NorviTra plugin) {
        this.plugin = plugin;
        int minRepeat = plugin.getConfig().getInt("pro-macro-detection.min-repeat", 4);
        // The window is configured in seconds, so the default 60 becomes 60000 ms.
        long windowMs = plugin.getConfig().getLong("pro-macro-detection.window-seconds", 60) * 1000L;
        detector = new MacroDetector(new MacroDetector.Settings(minRepeat, windowMs));
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("pro-macro-detection.enabled", false);
    }

    public void reload() {
        int minRepeat = plugin.getConfig().getInt("pro-macro-detection.min-repeat", 4);
        long windowMs = plugin.getConfig().getLong("pro-macro-detection.window-seconds", 60) * 1000L;
        detector = new MacroDetector(new MacroDetector.Settings(minRepeat, windowMs));
        captchas.clear();
    }

    /** Records the action; players with a pending captcha are not recorded. */
    public boolean recordAndEnforce(Player player, String key) {
        // When detection is disabled or a captcha is pending, this returns false without touching
        // the detector's history.
        if (!isEnabled() || captchas.containsKey(player.getUniqueId())) return false;
        boolean suspect = detector.record(player.getUniqueId(), key, System.currentTimeMillis());
        if (suspect) enforce(player);
        return suspect;
    }

    public void onChat(Player player, String message) {
        UUID id = player.getUniqueId();
        Captcha pending = captchas.get(id);
        if (pending != null) {
            // Leading and trailing spaces are ignored, but the code must otherwise match exactly,
            // including leading zeros such as "0042".
            if (message.trim().equals(pending.code())) {
                captchas.remove(id);
                player.sendActionBar(color("&a[NorviTra] Captcha passed. Welcome back."));
            } else {
                player.sendActionBar(color("&c[NorviTra] Wrong code. Type the shown code to confirm you are present."));
            }
            // Captcha answers, right or wrong, are never fed into the detector.
            return;
        }
        recordAndEnforce(player, "chat:" + message);
    }

    public void onCommand(Player player, String command) {
        recordAndEnforce(player, "cmd:" + command);
    }

    private void enforce(Player player) {
        UUID id = player.getUniqueId();
        String action = plugin.getConfig().getString("pro-macro-detection.action", "kick");
        // Run on the main thread; the player may have left in the meantime.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Player target = plugin.getServer().getPlayer(id);
            if (target == null) return;
            // Any action value other than "captcha" (compared case-insensitively), including a
            // misspelled one, falls through to a kick.
            if ("captcha".equalsIgnoreCase(action)) {
                startCaptcha(target);
            } else {
                String message = plugin.getConfig().getString(
                        "pro-macro-detection.kick-message",
                        "You were kicked for suspected macro automation.");
                target.kickPlayer(color(message));
            }
        });
    }

    private void startCaptcha(Player player) {
        // nextInt(10000) yields 0 to 9999, padded to four digits, so 7 becomes "0007".
        String code = String.format("%04d", random.nextInt(10000));
        // The issue time starts the timeout that the task from startTask checks.
        captchas.put(player.getUniqueId(), new Captcha(code, System.currentTimeMillis()));
        player.sendActionBar(color("&e[NorviTra] &fType this code in chat to confirm you are present: &6" + code));
    }

    public void startTask() {
        stopTask();
        long timeoutMs = plugin.getConfig().getLong("pro-macro-detection.captcha-timeout-seconds", 30) * 1000L;
        // Check about twice per timeout period, at least once per second.
        long interval = Math.max(1, timeoutMs / 2000L);
        // With the default 30 s timeout, 30000 / 2000 gives 15 seconds, a 300-tick period. A
        // timeout under 2 s falls to the 1-second floor.
        captchaTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            for (Map.Entry<UUID, Captcha> entry : captchas.entrySet()) {
                if (now - entry.getValue().issuedAtMs() >= timeoutMs) {
                    Player target = plugin.getServer().getPlayer(entry.getKey());
                    // The entry is removed whether or not the player is still online, so an
                    // offline player's captcha is simply discarded.
                    captchas.remove(entry.getKey());
                    if (target != null) {
                        target.kickPlayer(color("&cYou did not pass the NorviTra captcha."));
                    }
                }
            }
        }, interval * 20L, interval * 20L);
    }

    public void stopTask() {
        if (captchaTask != null) {
            captchaTask.cancel();
            captchaTask = null;
        }
    }

    public void remove(Player player) {
        captchas.remove(player.getUniqueId());
        // Clears both the pending captcha and the detector history, so a player starts with no
        // recorded actions.
        detector.remove(player.getUniqueId());
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
