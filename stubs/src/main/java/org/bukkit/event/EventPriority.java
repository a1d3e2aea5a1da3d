// Stand-in for Paper's org.bukkit.event.EventPriority.
package org.bukkit.event;

public enum EventPriority {
    NORMAL
}
