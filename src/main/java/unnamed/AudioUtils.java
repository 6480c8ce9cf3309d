package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.json.JSONObject;
import org.mivanix.subtitle_generator_app.BackgroundTasks;
import org.mivanix.subtitle_generator_app.MainActivity;
import org.mivanix.subtitle_generator_app.RecoveryWatch;

public final class AudioUtils {
    public static final String CHANNEL_ID = "background_tasks";
    public static final int RECOVERY_JOB_ID = 1801;

    private AudioUtils() {
    }

    // Creates the notification channel that the task notifications use.
    public static void initialize(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "کارهای پس‌زمینه", NotificationManager.IMPORTANCE_LOW));
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Stores the task as queued under a new id, starts the service for it and schedules the
     * recovery job, so the task resumes even if the process dies. Returns the id.
     */
    public static String enqueueBackgroundTask(MainActivity activity, JSONObject task) throws Exception {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        task.put("state", "queued").put("progress", 0).put("created", now).put("updated", now);
        FilePickerUtils.TASK_STORE.saveTask(activity, id, task);
        startTask(activity, id);
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(RECOVERY_JOB_ID, new ComponentName(activity, RecoveryWatch.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
        return id;
    }

    // Starts BackgroundTasks for one task; from O on as a foreground service.
    public static void startTask(Context context, String taskId) {
        Intent intent = new Intent(context, BackgroundTasks.class).putExtra("taskId", taskId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Marks the task cancelled in memory and in the store (under the store's lock, so a worker's
     * last write cannot land after it), then stops its worker and its connection.
     */
    public static void cancelBackgroundTask(MainActivity activity, String id) throws Exception {
        FilePickerUtils store = FilePickerUtils.TASK_STORE;
        synchronized (store) {
            BackgroundTasks.cancelledTasks.add(id);
            JSONObject tasks = store.loadTasks(activity);
            JSONObject task = tasks.optJSONObject(id);
            if (task != null) {
                task.put("state", "cancelled").put("updated", System.currentTimeMillis());
                store.persistTasks(activity, tasks);
            }
        }
        Thread worker = BackgroundTasks.tasks.get(id);
        if (worker != null) {
            worker.interrupt();
        }
        HttpURLConnection connection = BackgroundTasks.connections.get(id);
        if (connection != null) {
            connection.disconnect();
        }
    }
}
