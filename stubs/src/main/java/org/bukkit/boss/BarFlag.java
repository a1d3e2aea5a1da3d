// Stand-in for Paper's org.bukkit.boss.BarFlag.
package org.bukkit.boss;

public enum BarFlag {
}
