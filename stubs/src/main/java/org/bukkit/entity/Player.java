// Stand-in for Paper's org.bukkit.entity.Player: prints what the player receives (chat, title,
// kick) as plain text with the name, and keeps it for tests to read.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer, Entity {

    /** Host: every line received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final String name;
    private final UUID uuid;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online;

    /** Host: a player with the offline-mode UUID of the name. */
    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    /** Host: marks the player online or offline. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().isOp(name);
    }

    public void kick(Component reason) {
        sendMessage("kicked: " + PlainTextComponentSerializer.plainText().serialize(reason));
        Bukkit.getServer().quit(this);
    }

    @Override
    public void showTitle(Title title) {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        sendMessage("title: " + plain.serialize(title.title()) + " / " + plain.serialize(title.subtitle()));
    }
}
