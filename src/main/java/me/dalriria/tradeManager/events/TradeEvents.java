/*
 * Listens to Bukkit villager and wandering-trader events to reshape merchant trades from the
 * plugin's settings and to police trades as players take them. When a merchant acquires a trade,
 * the acquisition handler may cancel disabled or vanilla trades, cap stock and add weighted custom
 * trades, then clears stored cooldowns. When a player clicks a merchant's result slot, the click
 * handler enforces trading hours, disabled trades, per-trade cooldowns and per-player limits. Both
 * handlers read settings under a section named by the villager's profession or "Wandering-Trader"
 * and compare trades through strings from Functions.getTradeString. Cooldowns live in the
 * merchant's persistent data under one key per recipe index, while per-player counts are read and
 * saved through SavePlayerData.
 */
package me.dalriria.tradeManager.events;

import com.cryptomorin.xseries.XMaterial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.dalriria.tradeManager.TradeManager;
import me.dalriria.tradeManager.storage.Functions;
import me.dalriria.tradeManager.storage.SavePlayerData;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Holds no per-instance state. Every decision is read, at the moment each event fires, from
 * TradeManager.Settings, the merchant's persistent data container or the stored player trade
 * lists.
 */
public class TradeEvents implements Listener {

    /**
     * Prefix of the persistent-data keys that hold cooldown end times. The recipe's index in the
     * merchant's list is appended, so recipe 2 uses the key ending in "_2", and the value is an
     * epoch-millisecond LONG.
     */
    private static final String TRADE_COOLDOWN_KEY = "trademanager_tradeCooldown_";

    /**
     * Runs once for each trade a villager or wandering trader acquires. The steps run in a fixed
     * order: world filter, disabled-trade cancel, stock override, custom-trade injection,
     * only-custom cancel, then cooldown clearing. Cancelling the event does not return, so a
     * cancelled recipe still passes through the later steps and custom trades are still added.
     */
    @EventHandler
    public void onPrepareMerchantRecipes(VillagerAcquireTradeEvent event) throws IOException {

        Villager villager = null;
        WanderingTrader wanderingTrader = null;
        String villagerType;

        // Only villagers and wandering traders are handled. villagerType becomes the settings
        // section name, taken either from the profession run through capitalizeFirstLetter or from
        // the fixed "Wandering-Trader".
        if (event.getEntity() instanceof Villager) {
            villager = (Villager) event.getEntity();
            villagerType = Functions.capitalizeFirstLetter(villager.getProfession().toString());
        } else if (event.getEntity() instanceof WanderingTrader) {
            wanderingTrader = (WanderingTrader) event.getEntity();
            villagerType = "Wandering-Trader";
        } else {
            return;
        }

        // Exactly one of villager and wanderingTrader is non-null past the branch above, so the
        // ternary always has an entity to read the world from.
        String entityWorld = villager != null ? villager.getWorld().getName() : wanderingTrader.getWorld().getName();

        // A merchant in a listed world keeps its trade untouched: no cancel, no stock change, no
        // custom trades and no cooldown clearing.
        if (TradeManager.Settings.getStringList(TradeManager.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(entityWorld)) {
            return;
        }

        // With disabled items hidden, a disabled trade is cancelled here so it never reaches the
        // merchant. With them shown, the trade is acquired and onInventoryClick blocks it when
        // taken.
        if (!TradeManager.Settings.getBoolean(TradeManager.SettingsModule.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())) {
            MerchantRecipe recipe = event.getRecipe();
            // The first ingredient is read without a size check, so every acquired recipe is
            // expected to have at least one.
            ItemStack cost1 = recipe.getIngredients().get(0);
            ItemStack cost2 = null;

            // A second ingredient that is null or air becomes null, so a one-cost trade serializes
            // the same whether or not the recipe carries an empty second slot. onInventoryClick
            // filters it the same way, so the strings line up.
            if (recipe.getIngredients().size() > 1) {
                ItemStack potentialCost2 = recipe.getIngredients().get(1);
                if (potentialCost2 != null && potentialCost2.getType() != XMaterial.AIR.parseMaterial()) {
                    cost2 = potentialCost2;
                }
            }

            ItemStack result = recipe.getResult();
            try {
                String serializedDisabledTrade = Functions.getTradeString(cost1, cost2, result);
                List<String> disabledTrades = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Trades");

                // A trade is disabled either by its exact serialized string or when
                // findNoCostDisabledTrade matches the disabled list against the result alone.
                if (disabledTrades.contains(serializedDisabledTrade)) {
                    event.setCancelled(true);
                } else if (Functions.findNoCostDisabledTrade(disabledTrades, result)) {
                    event.setCancelled(true);
                }
            } catch (IOException e) {
                // The checked IOException from serialization is rethrown unchecked, which ends the
                // handler before any later step runs.
                throw new RuntimeException(e);
            }
        }

        // Stock overrides apply to the acquired recipe whether or not it was cancelled above. An
        // empty or missing override list skips this step.
        List<String> vanillaTrades = TradeManager.Settings.getStringList("Villager-Trade-Stock." + villagerType + ".Overrides");
        if (!vanillaTrades.isEmpty()) {
            MerchantRecipe recipe = event.getRecipe();
            ItemStack cost1 = recipe.getIngredients().get(0);
            // Unlike the disabled check, the second ingredient is passed here as the recipe holds
            // it, without the air filter.
            ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
            ItemStack result = recipe.getResult();

            // A result-only override is tried first and wins over a full serialized match, and
            // each lookup runs twice, once to test and once to read. A missing maxStock entry
            // gives 0, which sets the recipe's max uses to zero.
            if (Functions.findNoCostVanillaTrade(vanillaTrades, result) != null) {
                Map<String, Integer> recipeResults = Functions.findNoCostVanillaTrade(vanillaTrades, result);
                assert recipeResults != null;
                int maxStock = recipeResults.getOrDefault("maxStock", 0);
                recipe.setMaxUses(maxStock);
            } else if (Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null) {
                String recipeSerialized = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result);
                assert recipeSerialized != null;
                // getVanillaMaxStock reads the stock from the matched serialized override, and
                // setMaxUses changes the acquired recipe in place.
                int maxStock = Functions.getVanillaMaxStock(recipeSerialized);
                recipe.setMaxUses(maxStock);
            }
        }

        // The merchant's current recipes are copied into a new list that the loop below extends.
        // The same list serves as the duplicate check, so custom trades added earlier in the loop
        // also count as existing.
        List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");
        List<MerchantRecipe> recipes = new ArrayList<>(villager != null ? villager.getRecipes() : wanderingTrader.getRecipes());

        // Only when the profession has custom trades is the recipe list rebuilt and written back;
        // otherwise the merchant's list is left alone.
        if (!customTrades.isEmpty()) {
            Random random = new Random();

            // Maps the villager's numeric level 1 to 5 to the level names custom trades are tagged
            // with. Any other level falls back to NOVICE.
            Map<Integer, String> villagerLevels = new HashMap<>();
            villagerLevels.put(1, "NOVICE");
            villagerLevels.put(2, "APPRENTICE");
            villagerLevels.put(3, "JOURNEYMAN");
            villagerLevels.put(4, "EXPERT");
            villagerLevels.put(5, "MASTER");

            for (String serializedTrade : customTrades) {
                // Each serialized custom trade carries its own weight, stock, level and
                // experience, read through Functions before the level and chance checks.
                int weight = Functions.getTradeWeight(serializedTrade);
                int maxStock = Functions.getMaxTradeUses(serializedTrade);
                String tradeLevel = Functions.getCustomTradeLevel(serializedTrade);
                int tradeExp = Functions.getCustomTradeExp(serializedTrade);

                // Wandering traders have no level, so only villagers skip trades tagged for
                // another level. The comparison ignores case, so a tag of "master" matches MASTER.
                if (villager != null) {
                    int villagerLevel = villager.getVillagerLevel();
                    String villagerLevelString = villagerLevels.getOrDefault(villagerLevel, "NOVICE");
                    if (!villagerLevelString.equalsIgnoreCase(tradeLevel)) {
                        continue;
                    }
                }

                // weight is a percentage chance for the trade to be offered
                if (weight > 0 && random.nextInt(100) + 1 <= weight) {
                    // nextInt(100) + 1 rolls 1 to 100. A weight of 30 passes on 30 of the 100
                    // rolls, a weight of 100 or more always passes, and zero or less never does.
                    try {
                        ItemStack[] tradeItems = Functions.deserializeCustomTrade(serializedTrade);
                        // A result that is null or not exactly three items (cost1, cost2, result)
                        // is skipped without error.
                        if (tradeItems != null && tradeItems.length == 3) {
                            ItemStack cost1 = tradeItems[0];
                            ItemStack cost2 = tradeItems[1];
                            ItemStack result = tradeItems[2];

                            // A custom trade is added only when no recipe in the list has a
                            // similar result and the same ingredients in either order. This keeps
                            // repeated acquire events from stacking copies of one custom trade.
                            boolean tradeExists = recipes.stream().anyMatch(existingRecipe ->
                                    existingRecipe.getResult().isSimilar(result) && ingredientsMatch(existingRecipe.getIngredients(), cost1, cost2)
                            );

                            if (!tradeExists) {
                                // New recipes start with zero uses, maxStock as their use limit
                                // and experience reward on.
                                MerchantRecipe customRecipe = new MerchantRecipe(result, 0, maxStock, true);
                                customRecipe.addIngredient(cost1);
                                // cost2 is left off when it is null or the red EMPTY SLOT barrier
                                // placeholder, which gives a one-ingredient recipe.
                                if (cost2 != null && !isEmptySlot(cost2)) {
                                    customRecipe.addIngredient(cost2);
                                }

                                // Villager experience is set only for villagers, since wandering
                                // traders do not level.
                                if (villager != null) {
                                    customRecipe.setVillagerExperience(tradeExp);
                                    customRecipe.setExperienceReward(true);
                                }

                                recipes.add(customRecipe);
                            }
                        }
                    } catch (IOException | ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // setRecipes replaces the merchant's whole list with the copy, including any custom
            // trades added above.
            if (villager != null) {
                villager.setRecipes(recipes);
            } else {
                wanderingTrader.setRecipes(recipes);
            }
        }

        // Cancelling here drops only the vanilla trade being acquired; custom trades already
        // written by setRecipes stay. The global setting and the per-profession setting below each
        // cancel on their own.
        if (TradeManager.Settings.getBoolean(TradeManager.SettingsModule.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey())) {
            event.setCancelled(true);
        }

        // The per-profession flag is read from the same section as the other settings, with the
        // name passed through capitalizeFirstLetter once more.
        if (TradeManager.Settings.getBoolean("Villager-Trades." + Functions.capitalizeFirstLetter(villagerType) + ".Only-Display-Custom-Trades")) {
            event.setCancelled(true);
        }

        // Trade indices may have shifted, so stored cooldowns are cleared
        if (villager != null) {
            // Keys are removed for indexes 0 up to the recipe count minus one, read after
            // setRecipes. A merchant with five recipes loses keys _0 to _4.
            PersistentDataContainer data = villager.getPersistentDataContainer();
            int maxTrades = villager.getRecipes().size();

            for (int i = 0; i < maxTrades; i++) {
                NamespacedKey key = new NamespacedKey(TradeManager.getPlugin(), TRADE_COOLDOWN_KEY + i);

                if (data.has(key, PersistentDataType.LONG)) {
                    data.remove(key);
                }
            }
        } else if (wanderingTrader != null) {
            // Same clearing as for villagers, against the wandering trader's own container and
            // recipe count.
            PersistentDataContainer data = wanderingTrader.getPersistentDataContainer();
            int maxTrades = wanderingTrader.getRecipes().size();

            for (int i = 0; i < maxTrades; i++) {
                NamespacedKey key = new NamespacedKey(TradeManager.getPlugin(), TRADE_COOLDOWN_KEY + i);

                if (data.has(key, PersistentDataType.LONG)) {
                    data.remove(key);
                }
            }
        }
    }

    /**
     * Runs for every inventory click but acts only on result-slot clicks in a merchant view that
     * has a selected recipe. Checks run in order: trading hours, disabled trade, active cooldown,
     * then recording a new cooldown and per-player count. Every refusal cancels the click and
     * sends a red action-bar message.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) throws IOException {
        InventoryView view = event.getView();
        Player player = (Player) event.getWhoClicked();

        // Only merchant screens matter; any other inventory returns with nothing done.
        if (view.getTopInventory() instanceof MerchantInventory) {
            MerchantInventory merchantInventory = (MerchantInventory) view.getTopInventory();

            // Only clicks on the result slot take a trade. Clicks on the cost slots or the player
            // inventory pass through.
            if (event.getSlotType() == InventoryType.SlotType.RESULT) {
                // getSelectedRecipe is null when no trade is chosen, and then nothing is checked.
                MerchantRecipe recipe = merchantInventory.getSelectedRecipe();

                if (recipe != null) {
                    // Trading hours are set as "start-end" in world ticks, with both ends allowed.
                    // For "1000-12000", a world time of 13000 is outside the range and the click
                    // is refused.
                    if (TradeManager.Settings.getBoolean(TradeManager.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS.getKey())) {
                        String tradingHours = TradeManager.Settings.getString(TradeManager.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey());

                        if (tradingHours == null || !tradingHours.contains("-")) {
                            return;
                        }

                        String[] times = tradingHours.split("-");
                        long startTick = Long.parseLong(times[0].trim());
                        long endTick = Long.parseLong(times[1].trim());
                        // getTime gives the time of day in ticks, from 0 to 23999, so the bounds
                        // are compared within that range.
                        long worldTime = player.getWorld().getTime();

                        if (worldTime < startTick || worldTime > endTick) {
                            // A random configured message is shown when the list has entries. An
                            // empty list falls back to the fixed text.
                            List<String> messages = TradeManager.Settings.getStringList(TradeManager.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE.getKey());

                            if (!messages.isEmpty()) {
                                String randomMessage = messages.get(new Random().nextInt(messages.size()));
                                Functions.SendRedActionBar(player, randomMessage);
                            } else {
                                Functions.SendRedActionBar(player, "Trading is disabled during this time of day.");
                            }

                            event.setCancelled(true);
                            return;
                        }
                    }

                    // The second cost is filtered for null and air as in onPrepareMerchantRecipes,
                    // so getTradeString yields the same string for a trade at acquisition and at
                    // click time.
                    ItemStack cost1 = recipe.getIngredients().get(0);
                    ItemStack cost2 = null;

                    if (recipe.getIngredients().size() > 1) {
                        ItemStack potentialCost2 = recipe.getIngredients().get(1);
                        if (potentialCost2 != null && potentialCost2.getType() != XMaterial.AIR.parseMaterial()) {
                            cost2 = potentialCost2;
                        }
                    }

                    ItemStack result = recipe.getResult();

                    // The holder decides the settings section. Villagers use their profession, and
                    // wandering traders use the fixed Wandering-Trader section in the branch
                    // below.
                    if (view.getTopInventory().getHolder() instanceof Villager) {
                        Villager villager = (Villager) view.getTopInventory().getHolder();
                        String villagerType = Functions.capitalizeFirstLetter(villager.getProfession().toString());

                        List<String> disabledTrades = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Trades");
                        // A trade is blocked if the list holds its full string or the string built
                        // from the result alone with both costs null. This block works whether or
                        // not the disabled trade was hidden at acquisition.
                        if (disabledTrades != null && (disabledTrades.contains(Functions.getTradeString(cost1, cost2, result)) || disabledTrades.contains(Functions.getTradeString(null, null, result)))) {
                            List<String> messages = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Messages");

                            if (!messages.isEmpty()) {
                                String randomMessage = messages.get(new Random().nextInt(messages.size()));
                                Functions.SendRedActionBar(player, randomMessage);
                            } else {
                                Functions.SendRedActionBar(player, "This trade is disabled.");
                            }

                            event.setCancelled(true);
                        } else {
                            // Only trades named in the stock overrides or the custom trades get
                            // cooldowns or limits. Any other trade passes once the disabled check
                            // is cleared.
                            List<String> vanillaTrades = TradeManager.Settings.getStringList("Villager-Trade-Stock." + villagerType + ".Overrides");
                            List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");

                            // A vanilla match counts by full serialized string or by result alone.
                            // When a trade is both vanilla and custom, the vanilla branch below
                            // handles it.
                            boolean isVanillaTrade = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null ||
                                    Functions.findNoCostVanillaTrade(vanillaTrades, result) != null;
                            boolean isCustomTrade = Functions.findCustomTrade(customTrades, cost1, cost2, result) != null;

                            if (isVanillaTrade || isCustomTrade) {
                                // Cooldown keys are tied to the recipe's position in the
                                // merchant's list, so a reordered list would point a key at a
                                // different trade. onPrepareMerchantRecipes clears the keys
                                // whenever the list can change.
                                int tradeIndex = villager.getRecipes().indexOf(recipe);
                                NamespacedKey key = new NamespacedKey(TradeManager.getPlugin(), TRADE_COOLDOWN_KEY + tradeIndex);
                                PersistentDataContainer data = villager.getPersistentDataContainer();

                                if (data.has(key, PersistentDataType.LONG)) {
                                    // The stored value is the end time in epoch milliseconds, set
                                    // by an earlier click.
                                    long cooldownEndTime = data.get(key, PersistentDataType.LONG);

                                    if (System.currentTimeMillis() < cooldownEndTime) {
                                        // A sold-out recipe returns without a message or a cancel,
                                        // since no trade can be taken from it anyway.
                                        if (recipe.getUses() >= recipe.getMaxUses()) {
                                            return;
                                        }

                                        // Gives whole seconds left, truncated: an end time 12,500
                                        // ms away shows 12 seconds.
                                        long secondsRemaining = (cooldownEndTime - System.currentTimeMillis()) / 1000;
                                        Functions.SendRedActionBar(player, "This trade is currently on cooldown for another " + secondsRemaining + " seconds.");
                                        event.setCancelled(true);
                                        return;
                                    }
                                }

                                // A click that takes no result completes no trade, so it starts no
                                // cooldown and counts toward no limit.
                                if (event.getAction() == InventoryAction.NOTHING) {
                                    return;
                                }

                                // The cooldown starts at an allowed click that takes the result: a
                                // cooldown of 60 stores now plus 60,000 ms.
                                if (isVanillaTrade) {
                                    // A full serialized override is looked up first, and its
                                    // cooldown is used when one is found. The result-only override
                                    // is read only when there is none.
                                    String recipeSerialized = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result);
                                    int tradeCooldown;

                                    if (recipeSerialized != null) {
                                        tradeCooldown = Functions.getVanillaCooldown(recipeSerialized);
                                        // A cooldown of zero or less stores no key, so this trade
                                        // is never put on cooldown; else a shift-click is refused.
                                        if (tradeCooldown <= 0 || refuseShiftClick(event, player)) {
                                            return;
                                        }
                                        // Seconds are multiplied by the long 1000L so the
                                        // millisecond span cannot overflow an int. For example,
                                        // 3,000,000 seconds is 3,000,000,000 ms, beyond the int
                                        // maximum of 2,147,483,647.
                                        data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + tradeCooldown * 1000L);
                                    } else {
                                        Map<String, Integer> recipeResults = Functions.findNoCostVanillaTrade(vanillaTrades, result);
                                        if (recipeResults != null) {
                                            // A missing tradeCooldown entry gives 0. Because &&
                                            // short-circuits, a shift-click is refused only when
                                            // the cooldown is above zero.
                                            tradeCooldown = recipeResults.getOrDefault("tradeCooldown", 0);
                                            if (tradeCooldown > 0 && !refuseShiftClick(event, player)) {
                                                data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + tradeCooldown * 1000L);
                                            }
                                        }
                                    }
                                } else if (isCustomTrade) {
                                    String customTradeSerialized = Functions.findCustomTrade(customTrades, cost1, cost2, result);
                                    int customCooldown;
                                    int perPlayerLimit;

                                    if (customTradeSerialized != null) {
                                        // A shift-click is refused when the trade has a cooldown
                                        // or a per-player limit. With neither, the click passes
                                        // and nothing is stored.
                                        customCooldown = Functions.getCustomTradeCooldown(customTradeSerialized);
                                        if ((customCooldown > 0 || Functions.getPerPlayerLimit(customTradeSerialized) > 0) && refuseShiftClick(event, player)) {
                                            return;
                                        }
                                        if (customCooldown > 0) {
                                            data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + customCooldown * 1000L);
                                        }

                                        UUID playerUUID = player.getUniqueId();
                                        // Player records are keyed by the string built from the
                                        // live recipe's items, not by the configured custom-trade
                                        // string.
                                        String tradeSerialized = Functions.getTradeString(cost1, cost2, result);

                                        perPlayerLimit = Functions.getPerPlayerLimit(customTradeSerialized);
                                        if (perPlayerLimit > 0) {
                                            // Each stored record is a trade string followed by
                                            // "->" and a count. A null list is handled as no
                                            // records.
                                            List<String> playerTrades = SavePlayerData.getPlayerTradesSync(playerUUID);
                                            boolean tradeExists = false;
                                            int tradeAmount = 0;

                                            if (playerTrades != null) {
                                                for (String trade : playerTrades) {
                                                    // Records are matched by prefix, and only the first
                                                    // match is used.
                                                    if (trade.startsWith(tradeSerialized)) {
                                                        tradeExists = true;
                                                        String[] parts = trade.split("->");
                                                        // The count comes from the fourth "->" piece when a
                                                        // record splits into more than three, so
                                                        // "a->b->c->4" gives 4. A record with three or fewer
                                                        // pieces counts as one trade.
                                                        tradeAmount = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
                                                        break;
                                                    }
                                                }
                                            }

                                            // The limit is checked before this click is counted.
                                            // With a limit of 3, a stored count of 2 is allowed
                                            // and becomes 3, while a stored 3 is refused.
                                            if (tradeAmount >= perPlayerLimit) {
                                                Functions.SendRedActionBar(player, "You've hit the trade limit for this trade (" + tradeAmount + "/" + perPlayerLimit + ")");
                                                event.setCancelled(true);
                                                return;
                                            }

                                            // An existing record is rewritten with its count plus
                                            // one. A first trade appends a record with a count of
                                            // 1, starting a new list when none was stored.
                                            if (tradeExists) {
                                                for (int i = 0; i < playerTrades.size(); i++) {
                                                    String trade = playerTrades.get(i);
                                                    if (trade.startsWith(tradeSerialized)) {
                                                        tradeAmount += 1;
                                                        playerTrades.set(i, tradeSerialized + "->" + tradeAmount);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                if (playerTrades == null) {
                                                    playerTrades = new ArrayList<>();
                                                }
                                                playerTrades.add(tradeSerialized + "->1");
                                            }

                                            // The whole list is saved on every allowed click that
                                            // takes a trade that has a per-player limit.
                                            SavePlayerData.setPlayerTrades(playerUUID, playerTrades);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (view.getTopInventory().getHolder() instanceof WanderingTrader) {
                        // Wandering traders get the same checks as villagers below, against their
                        // own recipe list and persistent data, under the fixed Wandering-Trader
                        // section.
                        WanderingTrader wanderingTrader = (WanderingTrader) view.getTopInventory().getHolder();
                        String villagerType = "Wandering-Trader";

                        List<String> disabledTrades = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Trades");
                        if (disabledTrades != null && (disabledTrades.contains(Functions.getTradeString(cost1, cost2, result)) || disabledTrades.contains(Functions.getTradeString(null, null, result)))) {
                            List<String> messages = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Messages");

                            if (!messages.isEmpty()) {
                                String randomMessage = messages.get(new Random().nextInt(messages.size()));
                                Functions.SendRedActionBar(player, randomMessage);
                            } else {
                                Functions.SendRedActionBar(player, "This trade is disabled.");
                            }

                            event.setCancelled(true);
                        } else {
                            List<String> vanillaTrades = TradeManager.Settings.getStringList("Villager-Trade-Stock." + villagerType + ".Overrides");
                            List<String> customTrades = TradeManager.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");

                            boolean isVanillaTrade = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null ||
                                    Functions.findNoCostVanillaTrade(vanillaTrades, result) != null;
                            boolean isCustomTrade = Functions.findCustomTrade(customTrades, cost1, cost2, result) != null;

                            if (isVanillaTrade || isCustomTrade) {
                                // The index is taken from the wandering trader's own list, so its
                                // cooldown keys sit in its own container apart from any
                                // villager's.
                                int tradeIndex = wanderingTrader.getRecipes().indexOf(recipe);
                                NamespacedKey key = new NamespacedKey(TradeManager.getPlugin(), TRADE_COOLDOWN_KEY + tradeIndex);
                                PersistentDataContainer data = wanderingTrader.getPersistentDataContainer();

                                if (data.has(key, PersistentDataType.LONG)) {
                                    long cooldownEndTime = data.get(key, PersistentDataType.LONG);

                                    if (System.currentTimeMillis() < cooldownEndTime) {
                                        if (recipe.getUses() >= recipe.getMaxUses()) {
                                            return;
                                        }

                                        long secondsRemaining = (cooldownEndTime - System.currentTimeMillis()) / 1000;
                                        Functions.SendRedActionBar(player, "This trade is currently on cooldown for another " + secondsRemaining + " seconds.");
                                        event.setCancelled(true);
                                        return;
                                    }
                                }

                                // As for villagers, a click that takes nothing starts no cooldown
                                // and counts toward no limit.
                                if (event.getAction() == InventoryAction.NOTHING) {
                                    return;
                                }

                                if (isVanillaTrade) {
                                    String recipeSerialized = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result);
                                    int tradeCooldown;

                                    if (recipeSerialized != null) {
                                        tradeCooldown = Functions.getVanillaCooldown(recipeSerialized);
                                        // A serialized override with no positive cooldown stores
                                        // nothing. Otherwise a shift-click is refused before the
                                        // end time is stored.
                                        if (tradeCooldown <= 0 || refuseShiftClick(event, player)) {
                                            return;
                                        }
                                        data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + tradeCooldown * 1000L);
                                    } else {
                                        Map<String, Integer> recipeResults = Functions.findNoCostVanillaTrade(vanillaTrades, result);
                                        if (recipeResults != null) {
                                            tradeCooldown = recipeResults.getOrDefault("tradeCooldown", 0);
                                            if (tradeCooldown > 0 && !refuseShiftClick(event, player)) {
                                                data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + tradeCooldown * 1000L);
                                            }
                                        }
                                    }
                                } else if (isCustomTrade) {
                                    String customTradeSerialized = Functions.findCustomTrade(customTrades, cost1, cost2, result);
                                    int customCooldown;
                                    int perPlayerLimit;

                                    if (customTradeSerialized != null) {
                                        customCooldown = Functions.getCustomTradeCooldown(customTradeSerialized);
                                        // Shift-clicks are refused when either a cooldown or a
                                        // per-player limit applies, as in the villager branch.
                                        if ((customCooldown > 0 || Functions.getPerPlayerLimit(customTradeSerialized) > 0) && refuseShiftClick(event, player)) {
                                            return;
                                        }
                                        if (customCooldown > 0) {
                                            data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + customCooldown * 1000L);
                                        }

                                        UUID playerUUID = player.getUniqueId();
                                        String tradeSerialized = Functions.getTradeString(cost1, cost2, result);

                                        perPlayerLimit = Functions.getPerPlayerLimit(customTradeSerialized);
                                        if (perPlayerLimit > 0) {
                                            // Records are keyed only by player and trade string,
                                            // so a count here is shared with villager trades that
                                            // produce the same string.
                                            List<String> playerTrades = SavePlayerData.getPlayerTradesSync(playerUUID);
                                            boolean tradeExists = false;
                                            int tradeAmount = 0;

                                            if (playerTrades != null) {
                                                for (String trade : playerTrades) {
                                                    if (trade.startsWith(tradeSerialized)) {
                                                        tradeExists = true;
                                                        String[] parts = trade.split("->");
                                                        tradeAmount = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
                                                        break;
                                                    }
                                                }
                                            }

                                            // Same limit rule as for villagers: a stored count at
                                            // or above the limit refuses the click.
                                            if (tradeAmount >= perPlayerLimit) {
                                                Functions.SendRedActionBar(player, "You've hit the trade limit for this trade (" + tradeAmount + "/" + perPlayerLimit + ")");
                                                event.setCancelled(true);
                                                return;
                                            }

                                            if (tradeExists) {
                                                for (int i = 0; i < playerTrades.size(); i++) {
                                                    String trade = playerTrades.get(i);
                                                    if (trade.startsWith(tradeSerialized)) {
                                                        tradeAmount += 1;
                                                        playerTrades.set(i, tradeSerialized + "->" + tradeAmount);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                if (playerTrades == null) {
                                                    playerTrades = new ArrayList<>();
                                                }
                                                playerTrades.add(tradeSerialized + "->1");
                                            }

                                            SavePlayerData.setPlayerTrades(playerUUID, playerTrades);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A shift-click can take a trade several times in one click, while a cooldown or a per-player
     * limit counts one trade a click, so it is refused on such a trade.
     */
    private boolean refuseShiftClick(InventoryClickEvent event, Player player) {
        // Only MOVE_TO_OTHER_INVENTORY counts as a shift-click here; any other action returns
        // false and leaves the event alone. On true, the event is already cancelled and the player
        // told why, so callers just return.
        if (event.getAction() != InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            return false;
        }
        Functions.SendRedActionBar(player, "This trade can only be taken one at a time.");
        event.setCancelled(true);
        return true;
    }

    /**
     * Compares a recipe's ingredient list with a custom trade's costs. isSimilar ignores stack
     * size, so a recipe costing 5 emeralds matches a custom cost of 10 emeralds, and two costs
     * match in either order.
     */
    private boolean ingredientsMatch(List<ItemStack> ingredients, ItemStack cost1, ItemStack cost2) {
        // An empty second cost means the recipe must have exactly one ingredient; a recipe with
        // two ingredients is not a match.
        if (isEmptySlot(cost2)) {
            return ingredients.size() == 1 && ingredients.getFirst().isSimilar(cost1);
        }
        return ingredients.size() == 2 && (
                (ingredients.get(0).isSimilar(cost1) && ingredients.get(1).isSimilar(cost2)) ||
                        (ingredients.get(0).isSimilar(cost2) && ingredients.get(1).isSimilar(cost1))
        );
    }

    /**
     * A cost slot counts as empty when it is null or the placeholder item: a barrier whose display
     * name is exactly "EMPTY SLOT" in red.
     */
    private boolean isEmptySlot(ItemStack item) {
        return item == null || (XMaterial.matchXMaterial(item) == XMaterial.BARRIER && (ChatColor.RED + "EMPTY SLOT").equals(item.getItemMeta().getDisplayName()));
    }
}
