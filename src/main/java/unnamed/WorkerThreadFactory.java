/*
 * Creates daemon threads, so pool threads never keep the JVM from exiting.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbered daemon threads.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable task) {
        // incrementAndGet numbers the first thread 1 and keeps names unique when threads are
        // created concurrently.
        Thread thread = new Thread(task, "shared-worker-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
