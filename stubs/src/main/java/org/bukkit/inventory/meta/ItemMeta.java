package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.Objects;

/** Stand-in for the Spigot API's ItemMeta: only the display name. */
public class ItemMeta implements Serializable {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on the display name alone, the only data kept.
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(displayName);
    }
}
