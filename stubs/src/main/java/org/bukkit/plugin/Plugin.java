package org.bukkit.plugin;

/** Stand-in for the Spigot API's Plugin. */
public interface Plugin {

    String getName();
}
