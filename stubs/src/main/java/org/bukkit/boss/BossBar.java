// Stand-in for Paper's org.bukkit.boss.BossBar: keeps title, progress, colour, visibility and
// players for the console and tests to read.
package org.bukkit.boss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

public class BossBar {

    /** Host: the players who see the bar. */
    public final List<Player> players = new CopyOnWriteArrayList<>();
    /** Host: the title, as the legacy string it was given. */
    public String title;
    public double progress = 1.0;
    public BarColor color;
    public boolean visible = true;

    public BossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setColor(BarColor color) {
        this.color = color;
    }
}
