/*
 * Checks the entry format that the listener depends on. Air and a missing cost must give one
 * string, each numeric field must be read from its own place, and the first match must be the
 * entry whose trade string is followed by a separator or ends there.
 */
package me.dalriria.tradeManager.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The rules of the trade entries that the listener's jobs rest on.
 */
class FunctionsTest {

    private static final ItemStack EMERALD = new ItemStack(Material.EMERALD, 1);
    private static final ItemStack BOOK = new ItemStack(Material.BOOK, 1);

    @Test
    void aMissingOrAirSecondCostGivesOneTradeString() throws Exception {
        String tradeString = Functions.getTradeString(EMERALD, null, BOOK);
        // Air serializes to the empty text just as null does.
        assertEquals(tradeString, Functions.getTradeString(EMERALD, new ItemStack(Material.AIR, 1), BOOK));
        assertEquals("Farmer", Functions.capitalizeFirstLetter("FARMER"));
        assertEquals("Wandering-Trader", Functions.capitalizeFirstLetter("Wandering-Trader"));
    }

    @Test
    void entryFieldsAreReadFromTheirPlaces() throws Exception {
        String tradeString = Functions.getTradeString(EMERALD, null, BOOK);
        String custom = tradeString + "->25->7->EXPERT->3->30->2";
        // The first entry is the trade string with 1 appended to the result's text, so no
        // separator follows it and it is passed over.
        assertEquals(custom, Functions.findCustomTrade(List.of(tradeString + "1->1", custom), EMERALD, null, BOOK));
        assertEquals(List.of(25, 7, 3, 30, 2), List.of(Functions.getTradeWeight(custom), Functions.getMaxTradeUses(custom),
                Functions.getCustomTradeExp(custom), Functions.getCustomTradeCooldown(custom), Functions.getPerPlayerLimit(custom)));
        assertEquals("EXPERT", Functions.getCustomTradeLevel(custom));
        assertArrayEquals(new ItemStack[]{EMERALD, null, BOOK}, Functions.deserializeCustomTrade(custom));

        String vanilla = tradeString + "->5->60";
        assertEquals(vanilla, Functions.findVanillaSerializedTrade(List.of(vanilla), EMERALD, null, BOOK));
        assertEquals(5, Functions.getVanillaMaxStock(vanilla));
        assertEquals(60, Functions.getVanillaCooldown(vanilla));

        String resultOnly = Functions.getTradeString(null, null, BOOK);
        // An exact override has its costs filled in, so its trade string differs from the
        // result-only one.
        assertNull(Functions.findNoCostVanillaTrade(List.of(vanilla), BOOK));
        // A result-only entry with no numbers gives an empty map, not null.
        assertEquals(Map.of(), Functions.findNoCostVanillaTrade(List.of(resultOnly), BOOK));
        // In "->->45" field 3 is empty, so maxStock is left out while field 4 still gives the
        // cooldown.
        assertEquals(Map.of("tradeCooldown", 45), Functions.findNoCostVanillaTrade(List.of(resultOnly + "->->45"), BOOK));
        assertEquals(Map.of("maxStock", 9, "tradeCooldown", 45), Functions.findNoCostVanillaTrade(List.of(resultOnly + "->9->45"), BOOK));
    }
}
