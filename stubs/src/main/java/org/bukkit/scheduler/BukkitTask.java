// Stand-in for the Paper API: a task on the server's scheduler.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    long nextTick;
    final long period;
    boolean cancelled;

    BukkitTask(Runnable task, long nextTick, long period) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
