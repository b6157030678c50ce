package org.bukkit.inventory;

/** Stand-in for the Spigot API's InventoryHolder. */
public interface InventoryHolder {
}
