// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: the synchronous tasks and the
// asynchronous timer run on the host's tick loop, runTaskAsynchronously on a thread of its own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, 0L);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask started = new BukkitTask(task, currentTick, 0L);
        new Thread(task, "Guests async task").start();
        return started;
    }

    /** Host: runs one tick, every task that is due in it. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled);
            for (BukkitTask t : tasks) {
                if (t.nextTick <= currentTick) due.add(t);
            }
        }
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            // A task that throws ends this tick in the stub, whereas Bukkit logs the exception and
            // runs the remaining tasks.
            t.task.run();
            // A period of zero runs the task once in this stub, whereas Bukkit's runTaskTimer
            // treats zero as one tick and repeats.
            if (t.period > 0) {
                t.nextTick += t.period;
            } else {
                t.cancel();
            }
        }
    }
}
