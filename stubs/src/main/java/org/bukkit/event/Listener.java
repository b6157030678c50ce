package org.bukkit.event;

/** Stand-in for the Spigot API's Listener. */
public interface Listener {
}
