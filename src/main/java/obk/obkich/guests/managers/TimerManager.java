package obk.obkich.guests.managers;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Drives the per-second guest countdown and saves the player storage every minute.
 */
public class TimerManager {

    private final GuestsPlugin plugin;
    /**
     * Kept so stopTasks can cancel every scheduled task.
     */
    private final List<BukkitTask> tasks = new ArrayList<>();

    // Tracks seconds elapsed since the timer started, used to fire interval messages.
    private long tickCounter = 0;

    public TimerManager(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts all recurring tasks. Call once in onEnable.
     */
    public void startTasks() {
        // ── 1. Guest timer tick (every second = 20 ticks) ────────────────────
        tasks.add(Bukkit.getScheduler().runTaskTimer(plugin, this::onSecondTick, 20L, 20L));

        // ── 2. Periodic storage save (every minute = 60 * 20 = 1200 ticks) ──
        // The async timer hands the actual saveAll() call back to the main thread.
        tasks.add(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin,
                () -> Bukkit.getScheduler().runTask(plugin, () -> plugin.getPlayerStorage().saveAll()),
                1200L, 1200L));
    }

    /**
     * Cancels all tasks. Call in onDisable.
     */
    public void stopTasks() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
        // Reset so interval messages count from the next start.
        tickCounter = 0;
    }

    // ─── Core logic ───────────────────────────────────────────────────────────

    private void onSecondTick() {
        // One counter shared by all players, so repeat messages reach every guest on the same
        // second, whatever their join time.
        tickCounter++;

        // Config is read every second, so changes apply without a restart.
        boolean timeLimitEnabled    = plugin.getConfig().getBoolean("guest-time-limit.enabled", true);
        boolean repeatEnabled       = plugin.getConfig().getBoolean("repeat-message.enabled", true);
        long repeatInterval         = plugin.getConfig().getLong("repeat-message.interval-seconds", 120L);
        boolean afkEnabled          = plugin.getAfkManager().isAfkKickEnabled();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!plugin.getPlayerManager().isGuest(player.getUniqueId())) continue;

            // Handle remaining time countdown (only when time limit is enabled)
            if (timeLimitEnabled) {
                plugin.getPlayerManager().decrementTime(player.getUniqueId());
                // Read after the decrement, so a guest with 1 s left is kicked on this tick. A
                // stored -1 also counts as expired here.
                long remaining = plugin.getPlayerManager().getRemainingTime(player.getUniqueId());

                // Time is up — kick the player
                if (remaining <= 0) {
                    plugin.getPlayerManager().handleTimeExpired(player);
                    // The kicked player gets no bar update, AFK check or message.
                    continue;
                }
            }

            // Update the BossBar every second
            plugin.getBossBarManager().updateBossBar(player);

            // ── AFK check ─────────────────────────────────────────────────────
            // If the player is AFK and the feature is enabled, kick instead
            // of sending a repeat message.
            if (afkEnabled && plugin.getAfkManager().isAfk(player.getUniqueId())) {
                // The AFK kick comes after the countdown, so an AFK guest still loses time first.
                // It also takes precedence over the repeat message.
                player.kick(plugin.getMessageManager().parse("guest.afk-kick"));
                plugin.getLogger().info("[Guests] Kicked guest " + player.getName() + " for being AFK.");
                continue;
            }

            // ── Repeat message ────────────────────────────────────────────────
            if (repeatEnabled && repeatInterval > 0 && tickCounter % repeatInterval == 0) {
                // Read again for display; -1 shows as ∞.
                long remaining = plugin.getPlayerManager().getRemainingTime(player.getUniqueId());
                TagResolver resolver = TagResolver.resolver(
                        Placeholder.parsed("time", remaining < 0 ? "∞" : TimeUtil.formatSeconds(remaining))
                );
                plugin.getMessageManager().send(player, "guest.repeat-message", resolver);
            }
        }
    }

}
