package org.bukkit;

/** Stand-in for the Spigot API's World: a name and the time of day in ticks. */
public class World {

    private final String name;
    private long time;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
