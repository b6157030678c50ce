/*
 * Drives the plug-in's listener through a Server that fires the trade events. Each test writes its
 * settings into a fresh temporary folder and enables the plug-in. It then fires acquisitions and
 * result-slot clicks and checks cancellation, the merchant's recipes, the player's messages and
 * the stored cooldown keys. acquireTrade and clickTrade both return whether the event was
 * cancelled, so assertTrue means the trade was refused. Entries are built with
 * Functions.getTradeString, so they match the strings made from the same items. A second enable in
 * one test reuses the folder, which is how a restart is simulated.
 */
package me.dalriria.tradeManager.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.storage.Functions;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the listener, run as the stand-in server loads the plug-in, with the settings
 * written into the data folder before it is enabled.
 */
class TradeEventsTest {

    private static final ItemStack WHEAT = new ItemStack(Material.WHEAT, 20);
    private static final ItemStack EMERALD = new ItemStack(Material.EMERALD, 1);
    private static final ItemStack BREAD = new ItemStack(Material.BREAD, 6);
    private static final ItemStack BOOK = new ItemStack(Material.BOOK, 1);
    private static final ItemStack DIAMOND = new ItemStack(Material.DIAMOND, 1);
    /**
     * Used as a second cost, air must give the same trade string as a missing cost. Entries
     * written with null therefore still match a recipe that lists AIR.
     */
    private static final ItemStack AIR = new ItemStack(Material.AIR, 1);

    /**
     * JUnit gives each test an empty folder, so settings.yml and playerdata.yml never carry over
     * between tests.
     */
    @TempDir
    File folder;

    private Server server;
    private final World world = new World("world");
    /**
     * JUnit makes a new instance for each test, so each test gets a new UUID. Within one test the
     * same player survives a re-enable, so counts stored under that UUID are found again.
     */
    private final Player player = new Player(UUID.randomUUID(), world);
    /**
     * Level 1, so of the custom trades a farmer gets only the NOVICE ones in the tests below.
     */
    private final Villager farmer = new Villager(world, Villager.Profession.FARMER, 1);
    private final WanderingTrader trader = new WanderingTrader(world);

    /** Writes the settings, given as path and value pairs, when there are any, then enables the plug-in. */
    private void enable(Object... settings) throws Exception {
        File file = settingsFile();
        // With no pairs the file is left untouched. The plug-in then either writes its default or
        // rereads what an earlier call wrote. With pairs, the whole file is replaced, so keys from
        // an earlier call are gone.
        if (settings.length > 0) {
            YamlConfiguration configuration = new YamlConfiguration();
            // Pairs are read two at a time. An odd count makes settings[i + 1] throw.
            for (int i = 0; i < settings.length; i += 2) {
                configuration.set((String) settings[i], settings[i + 1]);
            }
            configuration.save(file);
        }
        // The new Server becomes Bukkit's server and brings its own PluginManager, so listeners
        // registered by an earlier enable no longer receive events.
        server = new Server(folder);
        server.loadPlugin();
    }

    private File settingsFile() {
        return new File(folder, "plugins/TradeManager/settings.yml");
    }

    private static MerchantRecipe recipe(ItemStack result, ItemStack... costs) {
        // The arguments are uses 0, maxUses 16 and experience reward on. The costs become
        // ingredients in order, so the first is cost1 and the second is cost2.
        MerchantRecipe recipe = new MerchantRecipe(result, 0, 16, true);
        for (ItemStack cost : costs) {
            recipe.addIngredient(cost);
        }
        return recipe;
    }

    private static String trade(ItemStack cost1, ItemStack cost2, ItemStack result) throws IOException {
        return Functions.getTradeString(cost1, cost2, result);
    }

    private String lastMessage() {
        // Throws when the player has received no message, so a test that expects a refusal fails
        // loudly if no text was sent.
        return player.getMessages().getLast();
    }

    private static NamespacedKey cooldownKey(int index) {
        // Index 0 means the key for the first recipe in the merchant's list.
        return new NamespacedKey(TradeManager.getPlugin(), "trademanager_tradeCooldown_" + index);
    }

    @Test
    void firstStartWritesDefaultSettingsAndRegistersTheListener() throws Exception {
        enable();
        // The first enable found no settings file, so the written file must equal the bundled
        // resource byte for byte.
        try (var defaults = TradeManager.class.getResourceAsStream("/settings.yml")) {
            assertEquals(new String(defaults.readAllBytes()), Files.readString(settingsFile().toPath()));
        }

        YamlConfiguration settings = YamlConfiguration.loadConfiguration(settingsFile());
        settings.set("Settings.Restricted-Trading-Hours.Enabled", true);
        settings.save(settingsFile());
        enable();
        server.acquireTrade(farmer, recipe(EMERALD, WHEAT));
        // The test relies on tick 13000 lying outside the window in the default file, so the click
        // is refused with the default text.
        world.setTime(13000);

        assertTrue(server.clickTrade(player, farmer, 0));
        assertEquals(ChatColor.RED + "Trading is disabled during this time of day.", lastMessage());
    }

    @Test
    void disabledWorldsAreLeftAlone() throws Exception {
        // Every feature is configured here, so any of them acting would change the results. In a
        // listed world the acquisition stays uncancelled, the recipe keeps maxUses 16 despite the
        // override of 5, no custom trade is added and the stored cooldown key survives.
        enable("Settings.Disabled-Worlds", List.of("world"),
                "Settings.Only-Display-Custom-Trades", true,
                "Villager-Trade-Stock.Farmer.Overrides", List.of(trade(WHEAT, null, EMERALD) + "->5->60"),
                "Villager-Trades.Farmer.Custom-Trades", List.of(trade(EMERALD, null, BOOK) + "->100->7->NOVICE->3->0->0"));
        farmer.getPersistentDataContainer().set(cooldownKey(0), PersistentDataType.LONG, 1L);
        MerchantRecipe recipe = recipe(EMERALD, WHEAT);

        assertFalse(server.acquireTrade(farmer, recipe));
        assertEquals(List.of(recipe), farmer.getRecipes());
        assertEquals(16, recipe.getMaxUses());
        assertTrue(farmer.getPersistentDataContainer().has(cooldownKey(0), PersistentDataType.LONG));
    }

    @Test
    void disabledTradesAreNotAcquiredWhenHidden() throws Exception {
        enable("Settings.Display-Disabled-Items", false,
                "Villager-Trades.Farmer.Disabled-Trades", List.of(trade(WHEAT, null, EMERALD), trade(null, null, BREAD)));

        // The exact entry matches although AIR is given as the second cost.
        assertTrue(server.acquireTrade(farmer, recipe(EMERALD, WHEAT, AIR)));
        // The result-only entry for BREAD matches whatever the costs are, here a single emerald.
        assertTrue(server.acquireTrade(farmer, recipe(BREAD, EMERALD)));
        // BOOK matches no entry, so it is the one recipe the farmer keeps.
        assertFalse(server.acquireTrade(farmer, recipe(BOOK, EMERALD)));
        assertEquals(1, farmer.getRecipes().size());
    }

    @Test
    void disabledTradesOnShowRefuseTheClick() throws Exception {
        enable("Settings.Display-Disabled-Items", true,
                "Villager-Trades.Farmer.Disabled-Trades", List.of(trade(WHEAT, null, EMERALD)),
                "Villager-Trades.Farmer.Disabled-Messages", List.of("Not today"),
                "Villager-Trades.Wandering-Trader.Disabled-Trades", List.of(trade(null, null, BREAD)));

        // With display on, the disabled trade is acquired, and the click on it is refused instead.
        // The farmer's own message list supplies the text.
        assertFalse(server.acquireTrade(farmer, recipe(EMERALD, WHEAT)));
        assertTrue(server.clickTrade(player, farmer, 0));
        assertEquals(ChatColor.RED + "Not today", lastMessage());

        // The trader's result-only entry matches. With no message list of its own, the trader gets
        // the general text.
        assertFalse(server.acquireTrade(trader, recipe(BREAD, EMERALD)));
        assertTrue(server.clickTrade(player, trader, 0));
        assertEquals(ChatColor.RED + "This trade is disabled.", lastMessage());
    }

    @Test
    void stockOverridesSetMaxUses() throws Exception {
        enable("Villager-Trade-Stock.Farmer.Overrides", List.of(trade(WHEAT, null, EMERALD) + "->5->60", trade(null, null, BREAD)));
        MerchantRecipe exact = recipe(EMERALD, WHEAT, AIR);
        MerchantRecipe resultOnly = recipe(BREAD, WHEAT);

        server.acquireTrade(farmer, exact);
        server.acquireTrade(farmer, resultOnly);

        // The exact override's first number, 5, becomes maxUses.
        assertEquals(5, exact.getMaxUses());
        // The result-only entry has no numbers, so findNoCostVanillaTrade gives an empty map. The
        // test expects maxUses 0 then, not the recipe's 16.
        assertEquals(0, resultOnly.getMaxUses());
    }

    @Test
    void customTradesAreAddedOnceForTheirLevel() throws Exception {
        // A red "EMPTY SLOT" barrier as cost2 counts as no second cost, as recipe 1 shows with
        // EMERALD as its only ingredient.
        ItemStack emptySlot = new ItemStack(Material.BARRIER, 1);
        ItemMeta meta = emptySlot.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "EMPTY SLOT");
        emptySlot.setItemMeta(meta);
        List<String> customTrades = List.of(
                trade(EMERALD, null, BOOK) + "->100->7->NOVICE->3->0->0",
                trade(EMERALD, emptySlot, BREAD) + "->100->7->NOVICE->3->0->0",
                trade(EMERALD, DIAMOND, WHEAT) + "->100->4->MASTER->9->0->0");
        enable("Villager-Trades.Farmer.Custom-Trades", customTrades, "Villager-Trades.Wandering-Trader.Custom-Trades", customTrades);

        server.acquireTrade(farmer, recipe(EMERALD, WHEAT));
        server.acquireTrade(farmer, recipe(EMERALD, BREAD));
        List<MerchantRecipe> recipes = farmer.getRecipes();
        // Two acquisitions plus the two NOVICE customs make 4. The MASTER trade is skipped at
        // level 1, and the customs are added once, not per acquisition. Index 0 being BOOK shows
        // that the customs come ahead of the acquired recipes.
        assertEquals(4, recipes.size());
        assertEquals(BOOK, recipes.get(0).getResult());
        assertEquals(List.of(EMERALD), recipes.get(0).getIngredients());
        // maxUses 7 and experience 3 come from the entry's maxUses and exp fields.
        assertEquals(7, recipes.get(0).getMaxUses());
        assertEquals(3, recipes.get(0).getVillagerExperience());
        assertEquals(List.of(EMERALD), recipes.get(1).getIngredients());

        server.acquireTrade(trader, recipe(EMERALD, WHEAT));
        // One acquisition gives 4 here: the trader gets all three customs whatever their level,
        // plus the acquired recipe. The MASTER trade sits at index 2.
        assertEquals(4, trader.getRecipes().size());
        assertEquals(List.of(EMERALD, DIAMOND), trader.getRecipes().get(2).getIngredients());
    }

    @Test
    void onlyCustomTradesAreDisplayed() throws Exception {
        String customTrade = trade(EMERALD, null, BOOK) + "->100->7->NOVICE->3->0->0";
        enable("Settings.Only-Display-Custom-Trades", true, "Villager-Trades.Farmer.Custom-Trades", List.of(customTrade));
        // The global setting cancels the vanilla recipe, but the custom BOOK trade is still added.
        assertTrue(server.acquireTrade(farmer, recipe(EMERALD, WHEAT)));
        assertEquals(BOOK, farmer.getRecipes().getFirst().getResult());

        // This enable rewrites the file, so the global setting is off and only the trader's own
        // setting applies.
        enable("Villager-Trades.Wandering-Trader.Only-Display-Custom-Trades", true,
                "Villager-Trades.Wandering-Trader.Custom-Trades", List.of(customTrade));
        assertTrue(server.acquireTrade(trader, recipe(EMERALD, WHEAT)));
        assertEquals(BOOK, trader.getRecipes().getFirst().getResult());
        assertEquals(1, trader.getRecipes().size());
        // A librarian has no custom trades and no setting of its own, so its vanilla recipe is
        // still acquired.
        assertFalse(server.acquireTrade(new Villager(world, Villager.Profession.LIBRARIAN, 1), recipe(EMERALD, WHEAT)));
    }

    @Test
    void acquiringClearsStoredCooldowns() throws Exception {
        enable();
        for (AbstractVillager merchant : List.of(farmer, trader)) {
            server.acquireTrade(merchant, recipe(EMERALD, WHEAT));
            // Long.MAX_VALUE would refuse clicks for as long as the key stays, so its removal on
            // the next acquisition is what the assertion checks.
            merchant.getPersistentDataContainer().set(cooldownKey(0), PersistentDataType.LONG, Long.MAX_VALUE);

            server.acquireTrade(merchant, recipe(BREAD, WHEAT));

            assertNull(merchant.getPersistentDataContainer().get(cooldownKey(0), PersistentDataType.LONG));
        }
    }

    @Test
    void tradingHoursRefuseClicksOutsideTheWindow() throws Exception {
        enable("Settings.Restricted-Trading-Hours.Enabled", true,
                "Settings.Restricted-Trading-Hours.Time", "1000-12000",
                "Settings.Restricted-Trading-Hours.Random-Messages", List.of("Come back later"));
        server.acquireTrade(farmer, recipe(EMERALD, WHEAT));

        world.setTime(500);
        assertTrue(server.clickTrade(player, farmer, 0));
        assertEquals(ChatColor.RED + "Come back later", lastMessage());
        world.setTime(6000);
        assertFalse(server.clickTrade(player, farmer, 0));
    }

    @Test
    void cooldownsRefuseTheNextClick() throws Exception {
        enable("Villager-Trade-Stock.Farmer.Overrides", List.of(trade(WHEAT, null, EMERALD) + "->16->60"),
                "Villager-Trades.Farmer.Custom-Trades", List.of(trade(EMERALD, null, BOOK) + "->100->16->NOVICE->1->30->0"));
        // The custom BOOK trade (cooldown 30) lands at index 0 and the vanilla recipe (override
        // cooldown 60) at index 1.
        server.acquireTrade(farmer, recipe(EMERALD, WHEAT, AIR));

        // NOTHING takes no trade, so it is not refused and starts no cooldown.
        assertFalse(server.clickTrade(player, farmer, 1, InventoryAction.NOTHING));
        // A shift-click could take every use at once, so it is refused on a trade with a cooldown.
        assertTrue(server.clickTrade(player, farmer, 1, InventoryAction.MOVE_TO_OTHER_INVENTORY));
        assertEquals(ChatColor.RED + "This trade can only be taken one at a time.", lastMessage());
        assertTrue(server.clickTrade(player, farmer, 0, InventoryAction.MOVE_TO_OTHER_INVENTORY));
        // The first single take is allowed and starts the 60-second cooldown, so the next click is
        // refused.
        assertFalse(server.clickTrade(player, farmer, 1));
        assertTrue(server.clickTrade(player, farmer, 1));
        // The pattern accepts 59 because a second may pass between the take and the check.
        assertTrue(lastMessage().matches(".*another (59|60) seconds\\."), lastMessage());
        assertFalse(server.clickTrade(player, farmer, 0));
        assertTrue(server.clickTrade(player, farmer, 0));
        assertTrue(lastMessage().matches(".*another (29|30) seconds\\."), lastMessage());

        // Uses are set to maxUses by hand. The test expects an exhausted trade to go uncancelled
        // with no message, left to the server.
        MerchantRecipe usedUp = farmer.getRecipes().get(0);
        usedUp.setUses(usedUp.getMaxUses());
        player.getMessages().clear();
        assertFalse(server.clickTrade(player, farmer, 0));
        assertTrue(player.getMessages().isEmpty());
    }

    @Test
    void perPlayerLimitsOutliveARestart() throws Exception {
        // The fields are weight 100, maxUses 16, NOVICE, exp 1, cooldown 0 and a per-player limit
        // of 2.
        enable("Villager-Trades.Wandering-Trader.Custom-Trades", List.of(trade(EMERALD, null, BOOK) + "->100->16->NOVICE->1->0->2"));
        server.acquireTrade(trader, recipe(EMERALD, WHEAT));

        assertFalse(server.clickTrade(player, trader, 0, InventoryAction.NOTHING));
        // A shift-click is refused on a limited trade, since it could take more than the limit.
        assertTrue(server.clickTrade(player, trader, 0, InventoryAction.MOVE_TO_OTHER_INVENTORY));
        assertFalse(server.clickTrade(player, trader, 0));
        assertFalse(server.clickTrade(player, trader, 0));
        // Two single takes reach the limit of 2, so the third is refused and reports 2/2.
        assertTrue(server.clickTrade(player, trader, 0));
        assertEquals(ChatColor.RED + "You've hit the trade limit for this trade (2/2)", lastMessage());

        // Enabling with no settings keeps the earlier settings.yml. The count comes back from
        // playerdata.yml for the same UUID, so the limit still holds.
        enable();
        assertTrue(server.clickTrade(player, trader, 0));
    }
}
