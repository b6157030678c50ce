package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.Event;
import org.bukkit.inventory.MerchantRecipe;

/** Stand-in for the Spigot API's VillagerAcquireTradeEvent: a merchant is about to get a recipe. */
public class VillagerAcquireTradeEvent extends Event {

    private final AbstractVillager entity;
    private final MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(AbstractVillager entity, MerchantRecipe recipe) {
        this.entity = entity;
        this.recipe = recipe;
    }

    public AbstractVillager getEntity() {
        return entity;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }
}
