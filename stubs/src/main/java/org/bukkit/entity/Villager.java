package org.bukkit.entity;

import org.bukkit.World;

/** Stand-in for the Spigot API's Villager: a merchant with a profession and a level. */
public class Villager extends AbstractVillager {

    private final Profession profession;
    private final int level;

    public Villager(World world, Profession profession, int level) {
        super(world);
        this.profession = profession;
        this.level = level;
    }

    public Profession getProfession() {
        return profession;
    }

    public int getVillagerLevel() {
        return level;
    }

    public enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON, NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH
    }
}
