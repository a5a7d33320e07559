// Stand-in for the Paper API: an online player, who prints what they receive.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final Server server;
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final World world;
    private final Set<String> permissions;

    public Player(Server server, PrintStream out, String name, World world, Set<String> permissions) {
        super(out);
        this.server = server;
        this.name = name;
        this.world = world;
        this.permissions = permissions;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        show("", message);
    }

    public void sendActionBar(String text) {
        show(" action bar", text);
    }

    /** Disconnects the player, which fires their quit event. */
    public void kickPlayer(String reason) {
        show(" kicked", reason);
        server.quit(this);
    }

    /** Colour codes are left out, as the player's client shows the text. */
    private void show(String where, String text) {
        super.sendMessage("[" + name + where + "] " + text.replaceAll("\u00A7.", ""));
    }
}
