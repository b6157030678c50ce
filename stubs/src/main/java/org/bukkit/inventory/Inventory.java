package org.bukkit.inventory;

/** Stand-in for the Spigot API's Inventory: only its holder. */
public class Inventory {

    private final InventoryHolder holder;

    public Inventory(InventoryHolder holder) {
        this.holder = holder;
    }

    public InventoryHolder getHolder() {
        return holder;
    }
}
