package org.bukkit.event.inventory;

/** Stand-in for the Spigot API's InventoryType: only its slot types. */
public enum InventoryType {
    ;

    public enum SlotType {
        RESULT
    }
}
