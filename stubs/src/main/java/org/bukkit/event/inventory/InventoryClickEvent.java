package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Spigot API's InventoryClickEvent: a player clicks a slot of an open view. */
public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final InventoryType.SlotType slotType;
    private final InventoryAction action;

    /**
     * Takes no slot number or click type, which the Spigot constructor also requires.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, InventoryAction action) {
        this.view = view;
        this.slotType = slotType;
        this.action = action;
    }

    public InventoryView getView() {
        return view;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public InventoryAction getAction() {
        return action;
    }

    public Player getWhoClicked() {
        return view.getPlayer();
    }
}
