// Stand-in for Minecraft's Util (host stub, not the real class).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final ExecutorService BACKGROUND = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "Worker-Main");
                thread.setDaemon(true);
                return thread;
            }) {
        @Override
        public void execute(Runnable command) {
            PENDING.incrementAndGet();
            // One daemon thread runs tasks one at a time; Minecraft's background executor uses a
            // pool of several workers.
            super.execute(command);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            PENDING.decrementAndGet();
        }
    };

    public static ExecutorService m_183991_() {
        return BACKGROUND;
    }

    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** Host: waits until the background executor has no pending work. */
    public static void awaitBackground() {
        while (PENDING.get() > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
