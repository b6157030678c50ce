package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** Stand-in for the Spigot API's InventoryView: the inventory a player has open. */
public class InventoryView {

    private final Inventory topInventory;
    private final Player player;

    public InventoryView(Inventory topInventory, Player player) {
        this.topInventory = topInventory;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public Player getPlayer() {
        return player;
    }
}
