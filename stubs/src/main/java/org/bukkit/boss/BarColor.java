// Stand-in for Paper's org.bukkit.boss.BarColor.
package org.bukkit.boss;

public enum BarColor {
    GREEN, YELLOW, RED
}
