package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.World;

/** Stand-in for the Spigot API's Player: keeps and prints the messages sent to it. */
public class Player extends Entity {

    private final UUID uniqueId;
    private final List<String> messages = new ArrayList<>();

    public Player(UUID uniqueId, World world) {
        super(world);
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** The messages sent so far, as legacy text. */
    public List<String> getMessages() {
        return messages;
    }

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = TextComponent.toLegacyText(components);
            messages.add(text);
            System.out.println("[" + position + "] " + text);
        }
    }
}
