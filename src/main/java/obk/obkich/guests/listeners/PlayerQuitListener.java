package obk.obkich.guests.listeners;

import obk.obkich.guests.GuestsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

    private final GuestsPlugin plugin;

    public PlayerQuitListener(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Fires when a player leaves or is kicked: hides the BossBar, forgets the
     * activity time and writes the remaining time to disk.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        plugin.getBossBarManager().removeBossBar(player);
        plugin.getAfkManager().remove(player.getUniqueId());
        plugin.getPlayerStorage().saveAll();
    }
}
