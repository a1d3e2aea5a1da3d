package obk.obkich.guests.managers;

import java.util.Optional;
import java.util.UUID;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.models.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Central manager for player identity, status (GUEST/PLAYER),
 * and approval/promotion logic.
 */
public class PlayerManager {

    private final GuestsPlugin plugin;

    public PlayerManager(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    // ─── Status Queries ───────────────────────────────────────────────────────

    /**
     * Returns true if the player with the given UUID is a GUEST.
     */
    public boolean isGuest(UUID uuid) {
        // An unknown UUID gives false, so an unstored player is neither guest nor player.
        return plugin.getPlayerStorage().getByUuid(uuid)
                .map(PlayerData::isGuest)
                .orElse(false);
    }

    /**
     * Returns true if the player with the given UUID is a full PLAYER.
     */
    public boolean isFullPlayer(UUID uuid) {
        return plugin.getPlayerStorage().getByUuid(uuid)
                .map(PlayerData::isPlayer)
                .orElse(false);
    }

    // ─── Registration ─────────────────────────────────────────────────────────

    /**
     * Called on first join: creates a new GUEST entry for the player.
     */
    public PlayerData registerNewGuest(Player player) {
        // The time is taken from config at registration, or -1 if the limit is disabled at that
        // moment.
        PlayerData data = new PlayerData(
                player.getUniqueId(),
                player.getName(),
                PlayerData.PlayerStatus.GUEST,
                getDefaultRemainingTime()
        );
        plugin.getPlayerStorage().save(data);
        // Written at once, so the new entry does not wait for the periodic save.
        plugin.getPlayerStorage().saveAll();
        return data;
    }

    /**
     * Creates a GUEST entry for an offline player by name.
     * Reuses a cached UUID if available, otherwise derives the offline-mode UUID.
     *
     * @param name The player's name.
     * @return     The newly created PlayerData.
     */
    public PlayerData registerOfflineGuest(String name) {
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayerIfCached(name);
        // If the UUID is not cached, it is derived the way offline-mode servers derive it from
        // "OfflinePlayer:" plus the name. A later join under another UUID is migrated by name in
        // the join listener.
        UUID uuid = (offlinePlayer != null) ? offlinePlayer.getUniqueId()
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());

        PlayerData data = new PlayerData(
                uuid,
                name,
                PlayerData.PlayerStatus.GUEST,
                getDefaultRemainingTime()
        );
        plugin.getPlayerStorage().save(data);
        plugin.getPlayerStorage().saveAll();
        return data;
    }

    /**
     * Creates a full PLAYER entry for an offline player by name
     * (skipping the guest flow).
     *
     * @param name The player's name.
     * @return     The newly created PlayerData.
     */
    public PlayerData registerOfflinePlayer(String name) {
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayerIfCached(name);
        UUID uuid = (offlinePlayer != null) ? offlinePlayer.getUniqueId()
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());

        PlayerData data = new PlayerData(
                uuid,
                name,
                PlayerData.PlayerStatus.PLAYER,
                -1L // Full players have no time limit
        );
        plugin.getPlayerStorage().save(data);
        plugin.getPlayerStorage().saveAll();
        return data;
    }

    // ─── Promotion ────────────────────────────────────────────────────────────

    /**
     * Promotes the player identified by name to full PLAYER status.
     * Works for online and offline players.
     *
     * @param targetName  The name of the player to promote.
     * @param adminName   The name of the admin performing the action (for logging).
     * @return true if successfully promoted, false if not found or already a player.
     */
    public boolean approveAsPlayer(String targetName, String adminName) {
        // Find player data by name (any UUID)
        Optional<PlayerData> opt = plugin.getPlayerStorage().getByName(targetName);
        // Found by name only, so this reaches entries whose UUID differs from any online player.
        if (opt.isEmpty()) return false;

        PlayerData data = opt.get();
        if (data.isPlayer()) return false; // Already a full player

        // Apply promotion
        data.setStatus(PlayerData.PlayerStatus.PLAYER);
        // -1 means unlimited: it is never decremented and shows as ∞.
        data.setRemainingTimeSeconds(-1L);
        plugin.getPlayerStorage().save(data);
        plugin.getPlayerStorage().saveAll();

        // If the player is online, remove restrictions in real-time
        Player online = Bukkit.getPlayer(data.getUuid());
        if (online != null) {
            plugin.getGuestManager().removeGuestRestrictions(online);
            plugin.getBossBarManager().removeBossBar(online);
        }

        // Log: "Player <name> approved by <admin>"
        Bukkit.getLogger().info("[Guests] Player " + data.getName() + " approved by " + adminName);

        return true;
    }

    /**
     * Demotes a player (by name) back to GUEST status.
     * Works for online and offline players.
     *
     * @param targetName The name of the player to demote.
     * @return true if successfully demoted, false if not found or already a guest.
     */
    public boolean demoteToGuest(String targetName) {
        Optional<PlayerData> opt = plugin.getPlayerStorage().getByName(targetName);
        if (opt.isEmpty()) return false;

        PlayerData data = opt.get();
        if (data.isGuest()) return false; // Already a guest

        // Apply demotion
        data.setStatus(PlayerData.PlayerStatus.GUEST);
        // Demotion grants the full default again, not whatever time the player had before
        // promotion.
        data.setRemainingTimeSeconds(getDefaultRemainingTime());
        plugin.getPlayerStorage().save(data);
        plugin.getPlayerStorage().saveAll();

        // If the player is online, apply restrictions in real-time
        Player online = Bukkit.getPlayer(data.getUuid());
        if (online != null) {
            plugin.getGuestManager().applyGuestRestrictions(online);
            plugin.getBossBarManager().createOrUpdateBossBar(online);
        }

        return true;
    }

    // ─── Time ─────────────────────────────────────────────────────────────────

    /** How long new guests get before being kicked. From config: guest-time-limit.seconds */
    private long getDefaultRemainingTime() {
        boolean timeLimitEnabled = plugin.getConfig().getBoolean("guest-time-limit.enabled", true);
        // -1 is the unlimited marker used throughout.
        if (!timeLimitEnabled) return -1L; // Unlimited
        return plugin.getConfig().getLong("guest-time-limit.seconds", 3600L);
    }

    /**
     * Returns remaining guest time in seconds, or -1 for unlimited.
     */
    public long getRemainingTime(UUID uuid) {
        // An unknown UUID also gives -1, the same as unlimited.
        return plugin.getPlayerStorage().getByUuid(uuid)
                .map(PlayerData::getRemainingTimeSeconds)
                .orElse(-1L);
    }

    /**
     * Decrements guest time by 1 second (called every second by the timer).
     * Only affects guests with time left.
     */
    public void decrementTime(UUID uuid) {
        plugin.getPlayerStorage().getByUuid(uuid).ifPresent(data -> {
            // This stops at 0 and never touches -1 or full players, so the value never goes below
            // 0 here.
            if (data.isGuest() && data.getRemainingTimeSeconds() > 0) {
                data.setRemainingTimeSeconds(data.getRemainingTimeSeconds() - 1);
            }
        });
    }

    /**
     * Handles the case when a guest's time runs out: kicks them from the server.
     * The storage record is left intact so a future promotion can reuse it.
     */
    public void handleTimeExpired(Player player) {
        // Kick screen text comes from the language file
        player.kick(plugin.getMessageManager().parse("guest.kick-time-limit"));
    }

}
