package org.bukkit.inventory;

import org.bukkit.entity.AbstractVillager;

/** Stand-in for the Spigot API's MerchantInventory: a merchant's trades with one selected. */
public class MerchantInventory extends Inventory {

    private final AbstractVillager merchant;
    private final int selectedRecipeIndex;

    public MerchantInventory(AbstractVillager merchant, int selectedRecipeIndex) {
        super(merchant);
        this.merchant = merchant;
        this.selectedRecipeIndex = selectedRecipeIndex;
    }

    public MerchantRecipe getSelectedRecipe() {
        return merchant.getRecipes().get(selectedRecipeIndex);
    }
}
