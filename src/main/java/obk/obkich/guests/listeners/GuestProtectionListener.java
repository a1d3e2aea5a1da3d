/*
 * Cancels block breaks, block placements, interactions and hits on entities whenever the acting
 * player is a guest. Each handler asks the plugin's player manager about the player's UUID at the
 * time of the event. Nothing is cached, so a change in guest status applies from the next event.
 * Hits are checked only when the damager itself is a Player.
 */
package obk.obkich.guests.listeners;

import obk.obkich.guests.GuestsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Keeps guests from changing the world or hurting others.
 */
public class GuestProtectionListener implements Listener {

    private final GuestsPlugin plugin;

    public GuestProtectionListener(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Guests can't break blocks.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onBreak(BlockBreakEvent event) {
        if (isGuest(event.getPlayer())) event.setCancelled(true);
    }

    /**
     * Guests can't place blocks.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlace(BlockPlaceEvent event) {
        if (isGuest(event.getPlayer())) event.setCancelled(true);
    }

    /**
     * Guests can't interact with blocks or items.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onInteract(PlayerInteractEvent event) {
        // Cancelling here blocks clicks on blocks and on air alike, including the use of the held
        // item.
        if (isGuest(event.getPlayer())) event.setCancelled(true);
    }

    /**
     * Guests can't hit other entities.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only a damager that is itself a Player is checked. When the damaging entity is another
        // kind of entity, such as an arrow, the pattern match fails and the hit goes through.
        if (event.getDamager() instanceof Player damager && isGuest(damager)) event.setCancelled(true);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private boolean isGuest(Player player) {
        return plugin.getPlayerManager().isGuest(player.getUniqueId());
    }
}
