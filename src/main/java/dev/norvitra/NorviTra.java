/*
 * Plugin entry point: on enable it writes the default config if absent, builds the AFK tracker and
 * macro handler, registers the activity listener and the norvitra command, and starts both
 * scheduler tasks. Disabling cancels those tasks.
 */
package dev.norvitra;

import org.bukkit.plugin.java.JavaPlugin;

public class NorviTra extends JavaPlugin {

    private AfkTracker tracker;
    private MacroHandler macroHandler;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        tracker = new AfkTracker(this);
        macroHandler = new MacroHandler(this);

        getServer().getPluginManager().registerEvents(
                new PlayerActivityListener(this, tracker, macroHandler), this);
        getCommand("norvitra").setExecutor(new NorviTraCommand(this));

        tracker.startTask();
        macroHandler.startTask();

        getLogger().info("NorviTra enabled.");
    }

    @Override
    public void onDisable() {
        if (tracker != null) tracker.stopTask();
        if (macroHandler != null) macroHandler.stopTask();
        getLogger().info("NorviTra disabled.");
    }

    public AfkTracker getTracker() {
        return tracker;
    }

    public void reload() {
        reloadConfig();
        saveDefaultConfig();
        // startTask cancels its own old timer, so this call alone picks up a new interval. The
        // macro handler is stopped and rebuilt so its detector settings and captcha timeout take
        // the new values.
        if (tracker != null) tracker.startTask();
        if (macroHandler != null) {
            macroHandler.stopTask();
            macroHandler.reload();
            macroHandler.startTask();
        }
    }
}
