package me.dalriria.tradeManager.storage;

import com.cryptomorin.xseries.XMaterial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Helpers for the trade entries of settings.yml. An item is written as Base64 of the ItemStack
 * that a BukkitObjectOutputStream wrote, and null or air as the empty text. A trade string is
 * "cost1->cost2->result"; entries add their numbers after it, each behind another "->", which
 * Base64 never holds.
 */
public class Functions {

    private static final String SEPARATOR = "->";

    public static String getTradeString(ItemStack cost1, ItemStack cost2, ItemStack result) throws IOException {
        return serializeItem(cost1) + SEPARATOR + serializeItem(cost2) + SEPARATOR + serializeItem(result);
    }

    public static boolean findNoCostDisabledTrade(List<String> disabledTrades, ItemStack result) throws IOException {
        return disabledTrades.contains(getTradeString(null, null, result));
    }

    /**
     * The override entry "trade string->maxStock->cooldownSeconds" of this trade, or null.
     */
    public static String findVanillaSerializedTrade(List<String> vanillaTrades, ItemStack cost1, ItemStack cost2, ItemStack result) throws IOException {
        return findEntry(vanillaTrades, getTradeString(cost1, cost2, result));
    }

    /**
     * The numbers of the result-only override of this result, under "maxStock" and
     * "tradeCooldown" where they are given, or null when no such entry exists.
     */
    public static Map<String, Integer> findNoCostVanillaTrade(List<String> vanillaTrades, ItemStack result) throws IOException {
        String entry = findEntry(vanillaTrades, getTradeString(null, null, result));
        if (entry == null) {
            return null;
        }
        String[] fields = entry.split(SEPARATOR);
        Map<String, Integer> values = new HashMap<>();
        if (fields.length > 3 && !fields[3].isEmpty()) {
            values.put("maxStock", Integer.parseInt(fields[3]));
        }
        if (fields.length > 4) {
            values.put("tradeCooldown", Integer.parseInt(fields[4]));
        }
        return values;
    }

    public static int getVanillaMaxStock(String entry) {
        return getNumber(entry, 3);
    }

    public static int getVanillaCooldown(String entry) {
        return getNumber(entry, 4);
    }

    /**
     * The custom trade entry
     * "trade string->weight->maxUses->level->exp->cooldownSeconds->perPlayerLimit" of this trade,
     * or null.
     */
    public static String findCustomTrade(List<String> customTrades, ItemStack cost1, ItemStack cost2, ItemStack result) throws IOException {
        return findEntry(customTrades, getTradeString(cost1, cost2, result));
    }

    public static int getTradeWeight(String entry) {
        return getNumber(entry, 3);
    }

    public static int getMaxTradeUses(String entry) {
        return getNumber(entry, 4);
    }

    public static String getCustomTradeLevel(String entry) {
        return entry.split(SEPARATOR)[5];
    }

    public static int getCustomTradeExp(String entry) {
        return getNumber(entry, 6);
    }

    public static int getCustomTradeCooldown(String entry) {
        return getNumber(entry, 7);
    }

    public static int getPerPlayerLimit(String entry) {
        return getNumber(entry, 8);
    }

    /**
     * The cost1, cost2 and result of an entry; an empty item gives null.
     */
    public static ItemStack[] deserializeCustomTrade(String entry) throws IOException, ClassNotFoundException {
        String[] fields = entry.split(SEPARATOR);
        return new ItemStack[]{deserializeItem(fields[0]), deserializeItem(fields[1]), deserializeItem(fields[2])};
    }

    /**
     * FARMER gives Farmer; each part after a hyphen is capitalized too, so Wandering-Trader stays.
     */
    public static String capitalizeFirstLetter(String text) {
        return Pattern.compile("(^|-)(.)").matcher(text.toLowerCase(Locale.ROOT)).replaceAll(match -> match.group().toUpperCase(Locale.ROOT));
    }

    public static void SendRedActionBar(Player player, String message) {
        TextComponent component = new TextComponent(message);
        component.setColor(ChatColor.RED);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
    }

    private static String findEntry(List<String> entries, String tradeString) {
        for (String entry : entries) {
            if ((entry + SEPARATOR).startsWith(tradeString + SEPARATOR)) {
                return entry;
            }
        }
        return null;
    }

    private static int getNumber(String entry, int field) {
        return Integer.parseInt(entry.split(SEPARATOR)[field]);
    }

    private static String serializeItem(ItemStack item) throws IOException {
        if (item == null || item.getType() == XMaterial.AIR.parseMaterial()) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeObject(item);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static ItemStack deserializeItem(String text) throws IOException, ClassNotFoundException {
        if (text.isEmpty()) {
            return null;
        }
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (ItemStack) in.readObject();
        }
    }
}
