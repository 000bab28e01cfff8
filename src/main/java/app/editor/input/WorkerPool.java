/*
 * Lazily builds one shared two-thread executor and can shut it down, so the next request builds a
 * fresh one.
 */
package app.editor.input;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkerPool {

    private static ThreadPoolExecutor executor;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // The queue holds one waiting task. When both threads are busy, a new submission
            // discards the waiting task and takes its place.
            ArrayBlockingQueue queue = new ArrayBlockingQueue<>(1);
            executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, queue);
            executor.setRejectedExecutionHandler(
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }

    public static boolean isIdle() {
        if (executor == null) {
            return true;
        }
        return false;
    }

    public static void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
