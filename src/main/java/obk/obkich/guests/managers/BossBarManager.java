/*
 * Shows each guest a boss bar counting down their remaining time. The bars are kept in a
 * concurrent map keyed by player UUID. createOrUpdateBossBar is the only path that adds a bar,
 * while updateBossBar refreshes only bars that already exist, so a player gets no bar until a
 * create call. refreshBar reads remaining seconds from the player manager and the limit settings
 * from config, then sets the title, fill and colour. removeBossBar and removeAll hide bars and
 * drop them from the map.
 */
package obk.obkich.guests.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Manages the countdown BossBar displayed to guests.
 */
public class BossBarManager {

    private final GuestsPlugin plugin;
    /**
     * Holds at most one bar per UUID. An entry stays until removeBossBar or removeAll removes it.
     */
    private final Map<UUID, BossBar> bars = new ConcurrentHashMap<>();

    public BossBarManager(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates and shows a BossBar for the player. If they already have one, it updates it.
     */
    public void createOrUpdateBossBar(Player player) {
        // The factory runs only when no bar exists, so the player is added once and repeat calls
        // just refresh. The empty yellow starting bar is overwritten at once by refreshBar.
        BossBar bar = bars.computeIfAbsent(player.getUniqueId(), uuid -> {
            BossBar newBar = Bukkit.createBossBar("", BarColor.YELLOW, BarStyle.SOLID);
            newBar.addPlayer(player);
            return newBar;
        });
        refreshBar(player, bar);
    }

    /**
     * Updates the bar title and progress for a player.
     */
    public void updateBossBar(Player player) {
        BossBar bar = bars.get(player.getUniqueId());
        // Players without a created bar are skipped, so per-second updates never create bars.
        if (bar == null) return;
        refreshBar(player, bar);
    }

    /**
     * Removes the bar from the player's screen and from the internal map.
     */
    public void removeBossBar(Player player) {
        BossBar bar = bars.remove(player.getUniqueId());
        if (bar != null) {
            bar.removePlayer(player);
            bar.setVisible(false);
        }
    }

    /**
     * Removes all bars on plugin disable.
     */
    public void removeAll() {
        for (Map.Entry<UUID, BossBar> entry : bars.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null) {
                entry.getValue().removePlayer(player);
            }
            // Bars of players no longer online still get hidden before the map is cleared.
            entry.getValue().setVisible(false);
        }
        bars.clear();
    }

    private void refreshBar(Player player, BossBar bar) {
        long remaining = plugin.getPlayerManager().getRemainingTime(player.getUniqueId());
        boolean timeLimitEnabled = plugin.getConfig().getBoolean("guest-time-limit.enabled", true);

        String titleKey;
        String formattedTime;
        double progress;

        // A negative remaining value means unlimited, as does a disabled limit. In either case the
        // bar shows a full green bar with the infinity sign.
        if (!timeLimitEnabled || remaining < 0) {
            // Unlimited time
            titleKey = "guest.bossbar-no-limit";
            formattedTime = "∞";
            progress = 1.0;
        } else {
            titleKey = "guest.bossbar-title";
            formattedTime = TimeUtil.formatSeconds(remaining);

            long totalSeconds = plugin.getConfig().getLong("guest-time-limit.seconds", 3600L);
            // Progress is remaining divided by the configured total. With a total of 3600,
            // remaining 900 gives 0.25. The clamp keeps the value within 0 to 1, which setProgress
            // requires: remaining 3600 against a lowered total of 1800 would give 2.0, which
            // becomes 1.0. A total of zero or below falls back to 1.0 instead of dividing by it.
            progress = totalSeconds > 0
                    ? Math.max(0.0, Math.min(1.0, (double) remaining / totalSeconds))
                    : 1.0;
        }

        TagResolver resolver = TagResolver.resolver(Placeholder.parsed("time", formattedTime));
        Component titleComponent = plugin.getMessageManager().bossBarTitle(titleKey, resolver);

        // BossBar API accepts a plain legacy string
        String legacyTitle = LegacyComponentSerializer.legacySection().serialize(titleComponent);

        bar.setTitle(legacyTitle);
        bar.setProgress(progress);

        // Colour escalates as time runs out
        if (progress > 0.5) {
            bar.setColor(BarColor.GREEN);
        } else if (progress > 0.2) {
            bar.setColor(BarColor.YELLOW);
        } else {
            bar.setColor(BarColor.RED);
        }
    }
}
