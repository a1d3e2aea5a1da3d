package obk.obkich.guests.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import obk.obkich.guests.GuestsPlugin;

/**
 * Tracks last-activity timestamps for guests and decides whether they are AFK.
 */
public class AfkManager {

    private final GuestsPlugin plugin;
    /**
     * Maps UUID to the epoch millis of the last recorded activity.
     */
    private final Map<UUID, Long> lastActivity = new ConcurrentHashMap<>();

    public AfkManager(GuestsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Records activity now for a player.
     */
    public void recordActivity(UUID uuid) {
        lastActivity.put(uuid, System.currentTimeMillis());
    }

    /**
     * Removes activity tracking for a player.
     */
    public void remove(UUID uuid) {
        lastActivity.remove(uuid);
    }

    /**
     * Returns true if the player is AFK: afk-kick is enabled and their
     * last activity is older than the configured timeout.
     */
    public boolean isAfk(UUID uuid) {
        if (!isAfkKickEnabled()) return false;
        Long last = lastActivity.get(uuid);
        // A player never recorded is never AFK, so untracked players are never kicked.
        if (last == null) return false;
        // The default of 300 s gives 300000 ms. A timeout of 0 makes every tracked player AFK at
        // once.
        long thresholdMs = getAfkTimeoutSeconds() * 1000L;
        return System.currentTimeMillis() - last >= thresholdMs;
    }

    public boolean isAfkKickEnabled() {
        return plugin.getConfig().getBoolean("afk-kick.enabled", false);
    }

    public long getAfkTimeoutSeconds() {
        return plugin.getConfig().getLong("afk-kick.timeout-seconds", 300L);
    }
}
