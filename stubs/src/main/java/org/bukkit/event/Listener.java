// Stand-in for the Paper API: a class whose @EventHandler methods take events.
package org.bukkit.event;

public interface Listener {
}
