/*
 * Handles /norvitra. With no argument or "status", it reports the version and how many players
 * have a stored activity time. "reload" reloads the config and restarts the tasks. Any other
 * argument prints usage.
 */
package dev.norvitra;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class NorviTraCommand implements CommandExecutor {

    private final NorviTra plugin;

    public NorviTraCommand(NorviTra plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
            String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            // Counts the entries in the tracker's AfkState, not the online player list.
            int tracked = plugin.getTracker().getState().size();
            sender.sendMessage("NorviTra v"
                    + plugin.getPluginMeta().getVersion()
                    + " - tracking " + tracked + " players.");
            sender.sendMessage("  - Multi-signal activity detection: enabled");
            sender.sendMessage("  - Macro behaviour detection: PRO feature - get NorviTra Pro at "
                    + plugin.getConfig().getString("pro-store-link", "your store link"));
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reload();
            sender.sendMessage("NorviTra config reloaded.");
            return true;
        }

        sender.sendMessage("Usage: /norvitra <reload|status>");
        // Returning true even in the usage case means Bukkit never adds the command's usage text
        // from plugin.yml.
        return true;
    }
}
