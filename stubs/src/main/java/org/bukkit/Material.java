package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Spigot API's Material: the items that the example and the tests trade. */
public enum Material {
    AIR, BARRIER, BOOK, BREAD, DIAMOND, EMERALD, PAPER, WHEAT;

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }
}
