package org.bukkit.event.inventory;

/** Stand-in for the Spigot API's InventoryAction: what a click does, as the server works it out. */
public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    MOVE_TO_OTHER_INVENTORY
}
