package unnamed;

import android.os.Handler;

/**
 * Runs tasks on one Handler's thread.
 */
public final class TaskQueue {
    public final Handler handler;

    public TaskQueue(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }
}
