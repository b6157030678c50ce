package org.bukkit.entity;

import org.bukkit.World;

/** Stand-in for the Spigot API's WanderingTrader. */
public class WanderingTrader extends AbstractVillager {

    public WanderingTrader(World world) {
        super(world);
    }
}
