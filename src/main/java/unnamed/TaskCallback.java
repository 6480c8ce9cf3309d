package unnamed;

import java.net.HttpURLConnection;

import org.mivanix.subtitle_generator_app.BackgroundTasks;

/**
 * Kind 1 records a task's open connection, so that cancelling the task can disconnect it.
 */
public final class TaskCallback {
    public final int kind;
    public final String taskId;

    public TaskCallback(int kind, String taskId) {
        this.kind = kind;
        this.taskId = taskId;
    }

    public void accept(HttpURLConnection connection) {
        BackgroundTasks.connections.put(taskId, connection);
    }
}
