package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Spigot 1.21 server: loads the plug-in from its plugin.yml and does the server's
 * part when a merchant acquires a trade and when a player takes a trade's result.
 */
public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public String getVersion() {
        return "stand-in (MC: 1.21.4)";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Creates the main class that plugin.yml names, gives it plugins/name/ and enables it. */
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    /** The merchant gets the recipe unless a listener cancels the event; returns whether it was cancelled. */
    public boolean acquireTrade(AbstractVillager merchant, MerchantRecipe recipe) {
        VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(merchant, recipe);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());
            recipes.add(event.getRecipe());
            merchant.setRecipes(recipes);
        }
        return event.isCancelled();
    }

    /** The player takes the result of the merchant's recipe at index once; returns whether the click was cancelled. */
    public boolean clickTrade(Player player, AbstractVillager merchant, int index) {
        return clickTrade(player, merchant, index, InventoryAction.PICKUP_ALL);
    }

    /**
     * The player clicks the result slot of the merchant's recipe at index. Unless the click is
     * cancelled, NOTHING takes no trade, a shift-click (MOVE_TO_OTHER_INVENTORY) takes every use
     * left, as a player with payment and room for them all, and PICKUP_ALL takes one.
     */
    public boolean clickTrade(Player player, AbstractVillager merchant, int index, InventoryAction action) {
        InventoryView view = new InventoryView(new MerchantInventory(merchant, index), player);
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.RESULT, action);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && action != InventoryAction.NOTHING) {
            MerchantRecipe recipe = merchant.getRecipes().get(index);
            recipe.setUses(action == InventoryAction.MOVE_TO_OTHER_INVENTORY ? recipe.getMaxUses() : recipe.getUses() + 1);
        }
        return event.isCancelled();
    }
}
