package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Spigot API's InventoryClickEvent: a player clicks a slot of an open view. */
public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final InventoryType.SlotType slotType;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType) {
        this.view = view;
        this.slotType = slotType;
    }

    public InventoryView getView() {
        return view;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public Player getWhoClicked() {
        return view.getPlayer();
    }
}
