package obk.obkich.guests.utils;

/**
 * Formats durations for messages, the BossBar and placeholders.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Formats seconds as plain text from the largest unit that isn't zero down to seconds:
     * 45 → "45s", 125 → "2m 5s", 90061 → "1d 1h 1m 1s".
     */
    public static String formatSeconds(long seconds) {
        long days    = seconds / 86400;
        long hours   = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs    = seconds % 60;

        if (days > 0)    return days + "d " + hours + "h " + minutes + "m " + secs + "s";
        if (hours > 0)   return hours + "h " + minutes + "m " + secs + "s";
        if (minutes > 0) return minutes + "m " + secs + "s";
        return secs + "s";
    }
}
