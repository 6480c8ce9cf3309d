/*
 * Adapts a Handler to Executor by posting each task to its message queue. The kind field is stored
 * only.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * An Executor that runs on the Handler's thread.
 */
public final class HandlerPoster implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerPoster(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable task) {
        // Posting always queues the task, so it never runs inline, even when called on the
        // Handler's own thread.
        handler.post(task);
    }
}
