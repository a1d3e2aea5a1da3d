// Stand-in for Paper's org.bukkit.event.Event. It holds the flag that Cancellable events expose.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    /**
     * Unlike Paper's Event, every subclass here gets a cancel flag, even non-Cancellable ones.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
