package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Spigot API's NamespacedKey: a plug-in's lower-cased namespace and key. */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }
}
