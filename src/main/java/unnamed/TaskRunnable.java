/*
 * Runs, on a worker thread, either one stored background task or the recovery pass that restarts
 * unfinished ones. runTask loads the task from TASK_STORE, performs the upload or API request, and
 * writes a final state through finish. Its finally block then drops the task from the service's
 * shared tasks and connections maps, and stops the service once no task remains. recover scans the
 * same store and starts the service again for each task whose state is not final, then reports the
 * job finished.
 */
package unnamed;

import android.app.job.JobParameters;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONObject;
import org.mivanix.subtitle_generator_app.BackgroundTasks;
import org.mivanix.subtitle_generator_app.RecoveryWatch;

/**
 * Kind 6 runs one background task for the service (owner BackgroundTasks, argument the task id).
 * Kind 26 is the recovery job (owner RecoveryWatch, argument its JobParameters).
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch in run: 26 recovers, and any other value runs a task.
     */
    public final int kind;
    public final Object owner;
    public final Object argument;

    public TaskRunnable(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    // States after which a task is not run again.
    public static boolean isFinal(String state) {
        // runTask skips a task in any of these states, and recover does not restart it; a missing
        // or empty state counts as unfinished, since optString gives "".
        return "done".equals(state) || "failed".equals(state) || "not_found".equals(state) || "cancelled".equals(state);
    }

    @Override
    public void run() {
        if (kind == 26) {
            recover();
        } else {
            runTask();
        }
    }

    private void runTask() {
        BackgroundTasks service = (BackgroundTasks) owner;
        String taskId = (String) argument;
        FilePickerUtils store = FilePickerUtils.TASK_STORE;
        JSONObject task = null;
        try {
            task = store.loadTasks(service).optJSONObject(taskId);
            // A task missing from the store, or already final, is left untouched, but the finally
            // block still cleans up and may stop the service.
            if (task != null && !isFinal(task.optString("state"))) {
                JSONObject result;
                if ("upload".equals(task.optString("type"))) {
                    result = service.submitPreview(taskId, task);
                } else {
                    // Non-upload tasks request their stored path, and the parsed JSON reply
                    // becomes the result.
                    service.updateProgress(taskId, task, "running", "در حال دریافت", -1);
                    HttpURLConnection connection = BackgroundTasks.openApiConnection(taskId, task.getString("path"), task);
                    result = BackgroundTasks.readJsonResponse(connection);
                }
                // The result goes on the task before finish, so the saved done record carries it.
                task.put("result", result);
                finish(service, taskId, task, "done", "کار انجام شد", 100);
            }
        } catch (InterruptedException e) {
            // Cancelled: the stored state stays as cancelling left it.
        } catch (NotFoundException e) {
            // The exception's message becomes the stored message for not_found.
            finish(service, taskId, task, "not_found", e.getMessage(), -1);
        } catch (Exception e) {
            if (task != null) {
                // Falls back to toString when the exception has no message, so the stored message
                // is not null; failures before the task loads leave no record.
                finish(service, taskId, task, "failed", e.getMessage() == null ? e.toString() : e.getMessage(), -1);
            }
        } finally {
            // Runs on every exit, cancellation included; the service stops itself only when this
            // removal leaves the shared map empty.
            BackgroundTasks.tasks.remove(taskId);
            BackgroundTasks.connections.remove(taskId);
            if (BackgroundTasks.tasks.isEmpty()) {
                service.stopSelf();
            }
        }
    }

    // The last state is written under the store's lock; a cancelled task keeps its state.
    private static void finish(BackgroundTasks service, String taskId, JSONObject task, String state, String message, int percent) {
        try {
            // UploadProgressListener holds the same monitor, so a final write never interleaves
            // with a progress write.
            synchronized (FilePickerUtils.TASK_STORE) {
                service.updateProgress(taskId, task, state, message, percent);
            }
        } catch (Throwable e) {
            // A failing final write is only logged, so runTask's finally block still runs.
            Log.i("TaskRunnable", "Task " + taskId + " not updated: " + e);
        }
    }

    // Restarts the service for each stored task that has not finished, then ends the job.
    private void recover() {
        RecoveryWatch job = (RecoveryWatch) owner;
        try {
            JSONObject tasks = FilePickerUtils.TASK_STORE.loadTasks(job);
            Iterator<String> ids = tasks.keys();
            while (ids.hasNext()) {
                // An interrupted job thread returns at once, so jobFinished is not called on that
                // path.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                String id = ids.next();
                JSONObject task = tasks.optJSONObject(id);
                if (task != null && !isFinal(task.optString("state"))) {
                    AudioUtils.startTask(job, id);
                }
            }
        } catch (Exception e) {
            Log.w("TaskRunnable", "Recovery failed: " + e);
        }
        // false asks the scheduler not to reschedule; this is also reached after a failed load.
        job.jobFinished((JobParameters) argument, false);
    }
}
