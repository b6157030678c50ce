package me.dalriria.tradeManager.storage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import me.dalriria.tradeManager.TradeManager;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Each player's per-trade counts, kept as "trade string->count" entries under the player's UUID
 * in playerdata.yml in the plug-in's data folder.
 */
public class SavePlayerData {

    public static List<String> getPlayerTradesSync(UUID playerUUID) {
        return YamlConfiguration.loadConfiguration(getFile()).getStringList(playerUUID.toString());
    }

    public static void setPlayerTrades(UUID playerUUID, List<String> trades) throws IOException {
        FileConfiguration playerData = YamlConfiguration.loadConfiguration(getFile());
        playerData.set(playerUUID.toString(), trades);
        playerData.save(getFile());
    }

    private static File getFile() {
        return new File(TradeManager.getPlugin().getDataFolder(), "playerdata.yml");
    }
}
