/*
 * Holds one player's mutable record: a fixed UUID, plus a name, a GUEST or PLAYER status and a
 * remaining time in seconds that the setters change in place. The UUID is final, so a record keeps
 * the same identity key while its other fields are updated.
 */
package obk.obkich.guests.models;

import java.util.UUID;

public class PlayerData {

  public enum PlayerStatus {
    GUEST,
    PLAYER
  }

  private final UUID uuid;
  private String name;
  private PlayerStatus status;
  private long remainingTimeSeconds;

  public PlayerData(UUID uuid, String name, PlayerStatus status, long remainingTimeSeconds) {
    this.uuid = uuid;
    this.name = name;
    this.status = status;
    this.remainingTimeSeconds = remainingTimeSeconds;
  }

  public UUID getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public PlayerStatus getStatus() {
    return status;
  }

  public long getRemainingTimeSeconds() {
    return remainingTimeSeconds;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStatus(PlayerStatus status) {
    this.status = status;
  }

  public void setRemainingTimeSeconds(long remainingTimeSeconds) {
    this.remainingTimeSeconds = remainingTimeSeconds;
  }

  /**
   * With a null status, both isGuest and isPlayer return false.
   */
  public boolean isGuest() {
    return status == PlayerStatus.GUEST;
  }

  public boolean isPlayer() {
    return status == PlayerStatus.PLAYER;
  }

  @Override
  public String toString() {
    return "PlayerData{uuid=" + uuid + ", name=" + name + ", status=" + status
        + ", remainingTime=" + remainingTimeSeconds + "}";
  }
}
