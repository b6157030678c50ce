/*
 * Enables the plug-in. onEnable stores a static handle to itself and loads settings.yml from the
 * data folder into the static Settings, copying the bundled default there first when the file is
 * missing. It then registers TradeEvents as a listener. Both static fields are set in onEnable, so
 * getPlugin and Settings give null until it has run. SettingsModule holds the paths of the general
 * settings that are read from Settings.
 */
package me.dalriria.tradeManager;

import java.io.File;

import me.dalriria.tradeManager.events.TradeEvents;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: loads settings.yml from the data folder, writing the default one on the
 * first start, and registers the trade listener.
 */
public class TradeManager extends JavaPlugin {

    public static FileConfiguration Settings;

    private static TradeManager plugin;

    @Override
    public void onEnable() {
        // Set first, because code reached after this goes through getPlugin, for example
        // SavePlayerData, which builds the playerdata.yml path from this plug-in's data folder.
        plugin = this;

        File settingsFile = new File(getDataFolder(), "settings.yml");
        if (!settingsFile.exists()) {
            saveResource("settings.yml", false);
        }
        // Read once for each enable. Enabling again rereads the file, so edits to settings.yml
        // take effect on the next enable.
        Settings = YamlConfiguration.loadConfiguration(settingsFile);

        getServer().getPluginManager().registerEvents(new TradeEvents(), this);
    }

    public static TradeManager getPlugin() {
        return plugin;
    }

    /**
     * The paths of the general settings in settings.yml.
     */
    public enum SettingsModule {
        SETTINGS_DISABLED_WORLDS("Settings.Disabled-Worlds"),
        SETTINGS_DISPLAY_DISABLED_ITEMS("Settings.Display-Disabled-Items"),
        SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES("Settings.Only-Display-Custom-Trades"),
        SETTINGS_RESTRICTED_TRADING_HOURS("Settings.Restricted-Trading-Hours.Enabled"),
        SETTINGS_RESTRICTED_TRADING_HOURS_TIME("Settings.Restricted-Trading-Hours.Time"),
        SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE("Settings.Restricted-Trading-Hours.Random-Messages");

        private final String key;

        SettingsModule(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
