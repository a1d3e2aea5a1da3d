// Stand-in for Paper's org.bukkit.event.player.PlayerLoginEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

    public enum Result {
        ALLOWED, KICK_OTHER
    }

    private Result result = Result.ALLOWED;
    private String message = "";

    public PlayerLoginEvent(Player player) {
        super(player);
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    /** Host: whether the login is refused. */
    public Result getResult() {
        return result;
    }

    /** Host: the refusal text, a legacy string. */
    public String getKickMessage() {
        return message;
    }
}
