package org.bukkit.persistence;

/** Stand-in for the Spigot API's PersistentDataType: the Java type of a stored value. */
public interface PersistentDataType<P, C> {

    PersistentDataType<Long, Long> LONG = () -> Long.class;

    Class<C> getComplexType();
}
