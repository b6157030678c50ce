package org.bukkit.event;

/** Stand-in for the Spigot API's Event; both events of the stand-in can be cancelled. */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
