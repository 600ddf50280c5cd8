// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.plugin.java.JavaPlugin;

/** Queues work that only the main thread runs, at the tick it is due. */
public class BukkitScheduler {
    private record Task(long tick, long order, Runnable runnable) {
    }

    private final PriorityBlockingQueue<Task> tasks = new PriorityBlockingQueue<>(16,
            Comparator.comparingLong(Task::tick).thenComparingLong(Task::order));
    private final AtomicLong order = new AtomicLong();
    private volatile long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(currentTick + delay, order.incrementAndGet(), task));
    }

    public Executor getMainThreadExecutor(JavaPlugin plugin) {
        return task -> runTaskLater(plugin, task, 0);
    }

    /** Runs one tick's due tasks; only the main thread calls it. */
    public void tick() {
        currentTick++;
        while (!tasks.isEmpty() && tasks.peek().tick() <= currentTick) {
            try {
                tasks.poll().runnable().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
