/*
 * Lazily created process-wide singleton. getInstance uses double-checked locking on a volatile
 * field, so only one instance is published even when threads race.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class SharedExecutor extends Preconditions {
    public static volatile SharedExecutor instance;
    public final Object delegate;

    // Kind 1 holds a plain lock object; any other kind wraps a kind 1 instance.
    public SharedExecutor(int kind) {
        // Kind 1 also builds a fixed pool of four threads from WorkerThreadFactory. The default
        // branch recurses exactly once, because it always passes kind 1.
        switch (kind) {
            case 1:
                delegate = new Object();
                Executors.newFixedThreadPool(4, new WorkerThreadFactory());
                return;
            default:
                delegate = new SharedExecutor(1);
        }
    }

    public static SharedExecutor getInstance() {
        // Reading the volatile field into a local once avoids a second volatile read on the fast
        // path.
        SharedExecutor instance = SharedExecutor.instance;
        if (instance != null) {
            return instance;
        }
        synchronized (SharedExecutor.class) {
            // Checked again under the lock, because another thread may have created the instance
            // after the first check.
            SharedExecutor current = SharedExecutor.instance;
            if (current == null) {
                current = new SharedExecutor(0);
                SharedExecutor.instance = current;
            }
            return current;
        }
    }
}
