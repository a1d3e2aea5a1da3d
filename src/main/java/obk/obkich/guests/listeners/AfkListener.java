/*
 * Feeds player movement and chat into the AFK manager so that each event records activity under
 * the player's UUID. The manager is fetched from the plugin on every event and is never kept in a
 * field.
 */
package obk.obkich.guests.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import obk.obkich.guests.GuestsPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class AfkListener implements Listener {

    private final GuestsPlugin plugin;

    public AfkListener(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Moving counts as activity.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onMove(PlayerMoveEvent event) {
        // Bukkit also fires this event when a player only turns their head, so turning the camera
        // counts as activity too.
        plugin.getAfkManager().recordActivity(event.getPlayer().getUniqueId());
    }

    /**
     * Chatting counts as activity. Fires off the main thread; AfkManager is thread-safe.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onChat(AsyncChatEvent event) {
        plugin.getAfkManager().recordActivity(event.getPlayer().getUniqueId());
    }
}
