/*
 * Gates guest logins and prepares each joining player. On login, a stored guest whose time limit
 * is on and whose remaining seconds are zero or below is refused before spawning; anyone else gets
 * a fresh AFK activity stamp. On join, the stored record is matched by UUID, carried over from a
 * same-name record under another UUID, or created as a new guest. Then, one tick later, guests get
 * their restrictions and welcome, and non-guests left in the guest game mode are reset.
 */
package obk.obkich.guests.listeners;

import java.util.Optional;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.models.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class PlayerJoinListener implements Listener {

    private final GuestsPlugin plugin;

    public PlayerJoinListener(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * PlayerLoginEvent fires BEFORE PlayerJoinEvent.
     * This is the only place where we can reliably disallow a player from joining.
     * If the player is a guest with 0 remaining time — denied here, before they spawn.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();

        // The name lookup is a fallback for a record stored under a different UUID. That record is
        // migrated later in onJoin.
        Optional<PlayerData> opt = plugin.getPlayerStorage().getByUuid(player.getUniqueId());
        if (opt.isEmpty()) {
            opt = plugin.getPlayerStorage().getByName(player.getName());
        }

        if (opt.isPresent()) {
            PlayerData data = opt.get();
            boolean timeLimitEnabled = plugin.getConfig().getBoolean("guest-time-limit.enabled", true);

            // Zero or any negative stored value both deny, so a guest record holding -1 is refused
            // while the limit is enabled.
            if (data.isGuest() && timeLimitEnabled && data.getRemainingTimeSeconds() <= 0) {
                // disallow takes a plain String, so the Adventure component is flattened to
                // section-sign legacy text.
                String legacyMsg = LegacyComponentSerializer.legacySection()
                        .serialize(plugin.getMessageManager().parse("guest.kick-time-limit"));
                event.disallow(PlayerLoginEvent.Result.KICK_OTHER, legacyMsg);
                return;
            }
        }

        // This is reached for every login that is not refused, so the AFK timeout counts from the
        // login moment.
        plugin.getAfkManager().recordActivity(player.getUniqueId());
    }

    /**
     * Fires when a player successfully joins the server.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (!plugin.getPlayerStorage().contains(player.getUniqueId())) {
            Optional<PlayerData> byName = plugin.getPlayerStorage().getByName(player.getName());

            if (byName.isPresent()) {
                PlayerData old = byName.get();
                // The old entry is removed first so the name does not map to two records once the
                // new UUID is saved.
                plugin.getPlayerStorage().remove(old.getUuid());

                // Status and remaining seconds carry over unchanged. A guest with 300 seconds left
                // under the old UUID keeps 300 under the new one.
                PlayerData migrated = new PlayerData(
                        player.getUniqueId(),
                        player.getName(),
                        old.getStatus(),
                        old.getRemainingTimeSeconds()
                );
                plugin.getPlayerStorage().save(migrated);
                plugin.getPlayerStorage().saveAll();
                plugin.getLogger().info("[Guests] Migrated UUID for " + player.getName() +
                        " from " + old.getUuid() + " to " + player.getUniqueId() +
                        " (status: " + old.getStatus() + ")");
            } else {
                plugin.getPlayerManager().registerNewGuest(player);
                plugin.getLogger().info("[Guests] New player " + player.getName() + " registered as GUEST.");
            }
        } else {
            plugin.getPlayerStorage().getByUuid(player.getUniqueId()).ifPresent(data -> {
                // This keeps the stored name in step with renames, which matters because the
                // migration and admin commands look records up by name.
                if (!data.getName().equals(player.getName())) {
                    data.setName(player.getName());
                    plugin.getPlayerStorage().save(data);
                }
            });
        }

        if (plugin.getPlayerManager().isGuest(player.getUniqueId())) {
            // The one-tick delay means the welcome and game mode change run after the join event
            // finishes. The online check skips players who left within that tick.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;
                plugin.getGuestManager().applyGuestRestrictions(player);
                plugin.getGuestManager().sendWelcome(player);
            }, 1L);
        } else {
            // Reset gamemode for players who had guest GM left behind (e.g. promoted while offline).
            GameMode guestGameMode = plugin.getGuestManager().getConfiguredGuestGameMode();
            if (player.getGameMode() == guestGameMode) {
                // The mode is re-checked inside the task because it may change during the tick.
                // removeGuestRestrictions switches the player to SURVIVAL and drops any boss bar.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (!player.isOnline()) return;
                    if (player.getGameMode() == guestGameMode) {
                        plugin.getGuestManager().removeGuestRestrictions(player);
                        plugin.getLogger().info("[Guests] Reset stale guest gamemode for " + player.getName() + " (promoted while offline).");
                    }
                }, 1L);
            }
        }
    }
}
