package obk.obkich.guests.managers;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import obk.obkich.guests.GuestsPlugin;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * High-level manager that coordinates applying/removing guest restrictions
 * and sending welcome messages to guests.
 */
public class GuestManager {

    private final GuestsPlugin plugin;

    public GuestManager(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Applies all guest restrictions to a player:
     * 1. Sets the configured guest game mode
     * 2. Shows the BossBar
     */
    public void applyGuestRestrictions(Player player) {
        GameMode gm = resolveGameMode();
        // The mode is only set when it differs, which avoids a redundant game mode change.
        if (player.getGameMode() != gm) {
            player.setGameMode(gm);
        }

        plugin.getBossBarManager().createOrUpdateBossBar(player);
    }

    /**
     * Removes all guest-specific restrictions from a player (on promotion).
     */
    public void removeGuestRestrictions(Player player) {
        // This always sets SURVIVAL, whatever mode the player had before becoming a guest.
        player.setGameMode(GameMode.SURVIVAL);
        plugin.getBossBarManager().removeBossBar(player);
    }

    /**
     * Sends the full welcome sequence to a guest (title + chat messages).
     */
    public void sendWelcome(Player player) {
        // unparsed, so a player name is inserted as literal text, not read as MiniMessage tags.
        TagResolver playerTag = TagResolver.resolver(Placeholder.unparsed("player", player.getName()));

        // Big title on screen
        plugin.getMessageManager().sendTitle(player, "welcome.title", "welcome.subtitle", playerTag);

        // Multi-line chat info
        plugin.getMessageManager().send(player, "welcome.chat", playerTag);

        // Discord link
        plugin.getMessageManager().send(player, "welcome.discord", playerTag);
    }

    /**
     * Resolves the configured guest game mode from config.
     * Defaults to ADVENTURE (interaction blocked).
     */
    private GameMode resolveGameMode() {
        // Read on every call, so a config reload takes effect. Upper-casing makes the value
        // case-insensitive.
        String raw = plugin.getConfig().getString("guest-gamemode", "ADVENTURE");
        try {
            return GameMode.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid guest-gamemode '" + raw + "', defaulting to ADVENTURE.");
            // An invalid value logs this warning on every resolve, not just once.
            return GameMode.ADVENTURE;
        }
    }

    /**
     * Returns the gamemode currently assigned to guests per config.
     */
    public GameMode getConfiguredGuestGameMode() {
        return resolveGameMode();
    }
}
