package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.World;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.MerchantRecipe;

/** Stand-in for the Spigot API's AbstractVillager: a merchant and its recipes. */
public class AbstractVillager extends Entity implements InventoryHolder {

    /**
     * Recipes live only in this list, with no server entity behind them.
     */
    private final List<MerchantRecipe> recipes = new ArrayList<>();

    public AbstractVillager(World world) {
        super(world);
    }

    public List<MerchantRecipe> getRecipes() {
        return List.copyOf(recipes);
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes.clear();
        this.recipes.addAll(recipes);
    }
}
