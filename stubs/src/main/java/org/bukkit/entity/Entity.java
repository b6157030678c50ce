package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** Stand-in for the Spigot API's Entity: its world and persistent data. */
public class Entity {

    private final World world;
    private final PersistentDataContainer persistentData = new PersistentDataContainer();

    public Entity(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }
}
