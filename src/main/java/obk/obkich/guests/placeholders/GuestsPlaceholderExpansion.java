/*
 * Answers PlaceholderAPI requests under the guests identifier by looking up the requesting
 * player's stored record by UUID. The parameter is matched case-insensitively: status gives the
 * configured guest or player message, and time_left gives a formatted countdown for guests.
 */
package obk.obkich.guests.placeholders;

import java.util.Optional;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.models.PlayerData;
import obk.obkich.guests.utils.TimeUtil;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the {@code %guests_status%} and {@code %guests_time_left%} placeholders for
 * PlaceholderAPI.
 */
public class GuestsPlaceholderExpansion extends PlaceholderExpansion {

  private final GuestsPlugin plugin;

  public GuestsPlaceholderExpansion(GuestsPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public @NotNull String getIdentifier() {
    return "guests";
  }

  @Override
  public @NotNull String getAuthor() {
    return String.join(", ", plugin.getDescription().getAuthors());
  }

  @Override
  public @NotNull String getVersion() {
    return plugin.getDescription().getVersion();
  }

  /** Keeps the expansion loaded across PAPI reloads. */
  @Override
  public boolean persist() {
    return true;
  }

  @Override
  public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
    // Without a player there is no UUID to look up.
    if (player == null) return "";

    Optional<PlayerData> opt = plugin.getPlayerStorage().getByUuid(player.getUniqueId());

    return switch (params.toLowerCase()) {

      case "status" -> {
        if (opt.isEmpty()) yield "Unknown";
        // The message is parsed to a component and then flattened to plain text, so any formatting
        // is dropped.
        String rawKey = opt.get().isGuest() ? "status.guest" : "status.player";
        yield PlainTextComponentSerializer.plainText()
            .serialize(plugin.getMessageManager().parse(rawKey));
      }

      case "time_left" -> {
        // Regular players and unknown UUIDs show infinity. So do guests with a negative time, such
        // as the -1 that PlayerStorage.load uses when remaining-time is absent.
        if (opt.isEmpty() || opt.get().isPlayer()) yield "∞";
        long rem = opt.get().getRemainingTimeSeconds();
        yield rem < 0 ? "∞" : TimeUtil.formatSeconds(rem);
      }

      default -> null;
    };
  }
}
