package obk.obkich.guests.storage;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import obk.obkich.guests.GuestsPlugin;
import obk.obkich.guests.models.PlayerData;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages persistence of player data in {@code playerlist.yml}.
 *
 * <h3>Format</h3>
 * <pre>
 * players:
 *   Steve:
 *     uuid: "12345678-1234-1234-1234-1234567890ab"
 *     status: guest
 *     remaining-time: 172800
 *   Alex:
 *     uuid: "00000000-..."
 *     status: player
 * </pre>
 *
 * <p>In-memory access is by UUID; the name is stored as a secondary field.
 */
public class PlayerStorage {

  private final GuestsPlugin plugin;
  private final File file;

  /** UUID → PlayerData for O(1) lookups. */
  private final Map<UUID, PlayerData> dataByUuid = new ConcurrentHashMap<>();

  public PlayerStorage(GuestsPlugin plugin) {
    this.plugin = plugin;
    this.file = new File(plugin.getDataFolder(), "playerlist.yml");
  }

  // -------------------------------------------------------------------------
  //  Persistence
  // -------------------------------------------------------------------------

  /**
   * Loads all player records from {@code playerlist.yml}.
   *
   * <p>Entries with an unparseable UUID are resolved via
   * {@link org.bukkit.Server#getOfflinePlayerIfCached(String)} as a fallback; a warning is logged
   * if no UUID can be determined and the entry is skipped.
   */
  public void load() {
    // Ensure the file is extracted from the JAR on first run
    if (!file.exists()) {
      // false leaves an existing file untouched.
      plugin.saveResource("playerlist.yml", false);
    }

    YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
    // Cleared before reading, so a reload drops records no longer in the file; a missing players
    // section leaves the map empty.
    dataByUuid.clear();

    ConfigurationSection section = yaml.getConfigurationSection("players");
    if (section == null) return;

    for (String name : section.getKeys(false)) {
      // The empty default makes UUID.fromString throw, sending entries without a uuid to the name
      // fallback.
      String uuidStr = section.getString(name + ".uuid", "");
      String statusStr = section.getString(name + ".status", "guest");
      // Absent time becomes -1, which is shown as unlimited.
      long remaining = section.getLong(name + ".remaining-time", -1L);

      UUID uuid;
      try {
        uuid = UUID.fromString(uuidStr);
      } catch (IllegalArgumentException e) {
        // Try to resolve UUID via cached offline player data
        OfflinePlayer offline = plugin.getServer().getOfflinePlayerIfCached(name);
        if (offline == null) {
          plugin.getLogger().warning("Could not resolve UUID for '" + name + "' — skipping entry.");
          continue;
        }
        uuid = offline.getUniqueId();
      }

      // Any value other than "player", including typos, loads as a guest.
      PlayerData.PlayerStatus status = statusStr.equalsIgnoreCase("player")
          ? PlayerData.PlayerStatus.PLAYER
          : PlayerData.PlayerStatus.GUEST;

      // If two names resolve to the same UUID, the later one replaces the earlier.
      dataByUuid.put(uuid, new PlayerData(uuid, name, status, remaining));
    }

    plugin.getLogger().info("Loaded " + dataByUuid.size() + " player record(s) from playerlist.yml.");
  }

  /**
   * Writes the entire in-memory dataset to {@code playerlist.yml}.
   * Writes synchronously.
   */
  public void saveAll() {
    // Built from scratch, so only what is in memory is written; removed entries disappear from the
    // file.
    YamlConfiguration yaml = new YamlConfiguration();

    for (PlayerData data : dataByUuid.values()) {
      // The name is the YAML key, so two records sharing a name overwrite each other and only one
      // is written.
      String path = "players." + data.getName();
      yaml.set(path + ".uuid", data.getUuid().toString());
      yaml.set(path + ".status", data.getStatus().name().toLowerCase());
      // Only guests have a meaningful remaining time
      if (data.isGuest()) {
        yaml.set(path + ".remaining-time", data.getRemainingTimeSeconds());
      }
    }

    try {
      yaml.save(file);
    } catch (IOException e) {
      // Failure is only logged; memory keeps the unsaved state.
      plugin.getLogger().log(Level.SEVERE, "Failed to save playerlist.yml", e);
    }
  }

  // -------------------------------------------------------------------------
  //  Query
  // -------------------------------------------------------------------------

  public Optional<PlayerData> getByUuid(UUID uuid) {
    return Optional.ofNullable(dataByUuid.get(uuid));
  }

  /** Linear, case-insensitive scan by name. */
  public Optional<PlayerData> getByName(String name) {
    // With duplicate names, which match comes first depends on map iteration order.
    return dataByUuid.values().stream()
        .filter(d -> d.getName().equalsIgnoreCase(name))
        .findFirst();
  }

  public boolean contains(UUID uuid) {
    return dataByUuid.containsKey(uuid);
  }

  public Collection<PlayerData> getAll() {
    // Read-only live view: it reflects later save and remove calls.
    return Collections.unmodifiableCollection(dataByUuid.values());
  }

  /** Returns a sorted list of all guests, ordered by name. */
  public List<PlayerData> getGuests() {
    return dataByUuid.values().stream()
        .filter(PlayerData::isGuest)
        .sorted(Comparator.comparing(PlayerData::getName))
        .toList();
  }

  /** Returns a sorted list of all regular players, ordered by name. */
  public List<PlayerData> getPlayers() {
    return dataByUuid.values().stream()
        .filter(PlayerData::isPlayer)
        .sorted(Comparator.comparing(PlayerData::getName))
        .toList();
  }

  // -------------------------------------------------------------------------
  //  Mutation
  // -------------------------------------------------------------------------

  /** Adds a new entry or updates an existing one. Does NOT persist to disk automatically. */
  public void save(PlayerData data) {
    // Replaces any entry with the same UUID.
    dataByUuid.put(data.getUuid(), data);
  }

  /** Removes an entry from memory. Does NOT persist to disk automatically. */
  public void remove(UUID uuid) {
    dataByUuid.remove(uuid);
  }
}
