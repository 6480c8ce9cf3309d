package unnamed;

import org.json.JSONObject;
import org.mivanix.subtitle_generator_app.BackgroundTasks;

/**
 * Saves and shows an upload's percentage on its task.
 */
public final class UploadProgressListener {
    public final BackgroundTasks service;
    public final String taskId;
    public final JSONObject task;

    public UploadProgressListener(BackgroundTasks service, String taskId, JSONObject task) {
        this.service = service;
        this.taskId = taskId;
        this.task = task;
    }

    // Holds the store's lock, as cancelling does, so a cancel is never overwritten.
    public void onProgress(int percent) {
        synchronized (FilePickerUtils.TASK_STORE) {
            service.updateProgress(taskId, task, "uploading", "در حال بارگذاری (" + percent + "٪)", percent);
        }
    }
}
