/*
 * Runs subtitle jobs in a foreground service, with one worker thread per task id, and makes the
 * HTTP calls those jobs need. onStartCommand starts a TaskRunnable thread for each new task id.
 * Workers call submitPreview, or openApiConnection then readJsonResponse, and report through
 * updateProgress. updateProgress writes state to FilePickerUtils.TASK_STORE and refreshes the
 * service notification. Three static maps are shared across threads: tasks holds the worker
 * threads, connections holds the latest HTTP connection per task, and cancelledTasks holds ids
 * whose work must stop. onTimeout and onDestroy interrupt every worker thread.
 */
package org.mivanix.subtitle_generator_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrayUtils;
import unnamed.AudioUtils;
import unnamed.CursorCloser;
import unnamed.ErrorReporter;
import unnamed.FilePickerUtils;
import unnamed.ForegroundHelper;
import unnamed.KeyValuePair;
import unnamed.NotFoundException;
import unnamed.StringUtils;
import unnamed.TaskCallback;
import unnamed.TaskRunnable;
import unnamed.TextUtils;
import unnamed.UploadProgressListener;

public final class BackgroundTasks extends Service {
    /**
     * Maps a task id to its worker thread; onStartCommand reads it so that a task id already
     * present does not get a second thread.
     */
    public static final ConcurrentHashMap<String, Thread> tasks = new ConcurrentHashMap<>();
    /**
     * Holds the most recent connection opened for each task id; each openApiConnection call for
     * the same id replaces the earlier entry.
     */
    public static final ConcurrentHashMap<String, HttpURLConnection> connections = new ConcurrentHashMap<>();
    /**
     * Task ids marked as cancelled; updateProgress checks this set and aborts the worker when its
     * id is present.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> cancelledTasks = ConcurrentHashMap.newKeySet();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        AudioUtils.initialize(this);
        // Flags 6 sets both bits 2 and 4, so buildNotification turns the 0 into a percent of -1
        // and passes true.
        Notification notification = buildNotification(this, "در حال آماده‌سازی کار پس‌زمینه", 0, 6);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundHelper.startForeground(this, notification);
        } else {
            // Id 1800 is the same id updateProgress uses with notify, so progress updates replace
            // this foreground notification rather than adding a new one.
            startForeground(1800, notification);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, final int flags, final int startId) {
        // A restart with a null intent, or an intent without a taskId extra, starts no work.
        final String taskId = intent == null ? null : intent.getStringExtra("taskId");
        if (taskId != null && !tasks.containsKey(taskId)) {
            Thread thread = new Thread(new TaskRunnable(6, this, taskId), "subtitle-task");
            tasks.put(taskId, thread);
            thread.start();
        }
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        for (Thread thread : tasks.values()) {
            thread.interrupt();
        }
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        for (Thread thread : tasks.values()) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Copies the picked file into a private per-task file, uploads that copy to /api/preview, and
     * returns the parsed JSON reply. The copy is always deleted, whether the upload succeeds or
     * fails. A 404 or 410 status raises NotFoundException. Any other non-2xx status raises
     * IllegalStateException carrying the server's "detail" text, or a fallback message that
     * includes the status code.
     */
    public final JSONObject submitPreview(final String taskId, final JSONObject task) throws IOException, InterruptedException, JSONException, NotFoundException {
        File source = new File(task.getString("path"));
        File directory = new File(getFilesDir(), "background-inputs");
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        // The name is keyed by task id, so concurrent tasks write to separate files.
        File upload = new File(directory, taskId + ".input");
        updateProgress(taskId, task, "uploading", "در حال آماده‌سازی فایل", -1);
        try (FileInputStream reader = new FileInputStream(source); FileOutputStream writer = new FileOutputStream(upload)) {
            CursorCloser.copyStream(reader, writer);
        }
        // The source is deleted only when the task owns it, it sits inside the cache directory,
        // and its name starts with "upload-". Adding the separator to the prefix stops a sibling
        // path such as "<cache>2/…" from matching.
        if (task.optBoolean("ownsSource") && source.getCanonicalPath().startsWith(getCacheDir().getCanonicalPath() + File.separator) && source.getName().startsWith("upload-")) {
            //noinspection ResultOfMethodCallIgnored
            source.delete();
        }
        try {
            KeyValuePair result = CursorCloser.uploadFile(new URL(apiBase() + "/api/preview"), upload, task.getString("name"), task.getString("source"), task.getString("target"), task.optString("token"), new UploadProgressListener(this, taskId, task), new TaskCallback(1, taskId));
            int code = ((Number) result.first).intValue();
            String body = (String) result.second;
            if (code == 404 || code == 410) {
                throw new NotFoundException();
            }
            if (200 <= code && code < 300) {
                return new JSONObject(body);
            }
            // Example: status 500 with body {"detail":"quota"} throws "quota". A 500 whose body is
            // not JSON, or has no detail, throws the fallback message containing 500.
            String detail;
            try {
                detail = new JSONObject(body).optString("detail");
            } catch (Exception ignored) {
                detail = "";
            }
            throw new IllegalStateException(TextUtils.isNullOrEmpty(detail) ? "درخواست ناموفق بود (" + code + ")" : detail);
        } finally {
            //noinspection ResultOfMethodCallIgnored
            upload.delete();
        }
    }

    /**
     * Builds an authenticated connection for an API path under apiBase. Paths not starting with
     * "/api/" go to ErrorReporter.fail instead. The connect timeout is 25 s and the read timeout
     * is 10 min. Redirects come back as plain status codes instead of being followed. The bearer
     * token and X-Video-Key headers are set only when non-empty. The connection is registered in
     * connections under the task id before it is returned.
     */
    public static HttpURLConnection openApiConnection(final String taskId, final String path, final JSONObject task) throws IOException {
        if (path.startsWith("/api/")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(apiBase() + path).openConnection();
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(600000);
            connection.setInstanceFollowRedirects(false);
            String token = task.optString("token");
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            String key = task.optString("key");
            if (key != null && !key.isEmpty()) {
                connection.setRequestProperty("X-Video-Key", key);
            }
            connections.put(taskId, connection);
            return connection;
        } else {
            ErrorReporter.fail("Check failed.");
            return null;
        }
    }

    /**
     * Reads the whole body before looking at the status, choosing the input stream for 2xx and the
     * error stream otherwise. A null error stream becomes an empty body. The status rules match
     * submitPreview: 404/410 throw NotFoundException, 2xx is parsed as JSON, and anything else
     * goes to ErrorReporter.fail with the detail or fallback text.
     */
    public static JSONObject readJsonResponse(final HttpURLConnection connection) throws IOException, JSONException, NotFoundException {
        int status = connection.getResponseCode();
        InputStream stream = (200 <= status && status < 300 ? connection.getInputStream() : connection.getErrorStream());
        String body;
        try (BufferedReader reader = stream == null ? null : new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            body = reader == null ? null : ArrayUtils.readText(reader);
        }
        if (body == null) {
            body = "";
        }
        boolean isNotFound = (status == 404 || status == 410);
        if (isNotFound) {
            throw new NotFoundException();
        }
        boolean isOkResponse = (200 <= status && status < 300);
        if (isOkResponse) {
            return new JSONObject(body);
        }
        String detail;
        try {
            detail = new JSONObject(body).optString("detail");
        } catch (final Exception ignored) {
            detail = "";
        }
        ErrorReporter.fail(TextUtils.isNullOrEmpty(detail) ? "درخواست ناموفق بود (" + status + ")" : detail);
        return null;
    }

    /**
     * The subtitle API's base address, read from the system property "api.base" on each call.
     */
    public static String apiBase() {
        return System.getProperty("api.base", "https://api-host.example");
    }

    /**
     * Bit 2 of flags forces the percent to -1 and bit 4 sets the last argument. For example, flags
     * 4 with percent 40 passes 40 and true, while flags 6 passes -1 and true.
     */
    public static Notification buildNotification(final BackgroundTasks service, final String text, int percent, final int flags) {
        return StringUtils.createNotification(service, text, (flags & 2) != 0 ? -1 : percent, (flags & 4) != 0);
    }

    /**
     * Aborts with InterruptedException if the thread is interrupted, the id is in cancelledTasks,
     * or the stored task's state is "cancelled". Otherwise it writes state, message, progress and
     * timestamp into task, saves it, and re-posts notification 1800. Any failure, checked or not,
     * is rethrown unchanged through sneakyThrow, although the method declares no exceptions.
     */
    public final void updateProgress(final String taskId, final JSONObject task, final String state, final String message, int percent) {
        try {
            if (Thread.currentThread().isInterrupted() || cancelledTasks.contains(taskId)) {
                throw new InterruptedException();
            }
            JSONObject current = FilePickerUtils.TASK_STORE.loadTasks(this).optJSONObject(taskId);
            String currentState = current == null ? null : current.optString("state");
            if (Objects.equals(currentState, "cancelled")) {
                throw new InterruptedException();
            }
            task.put("state", state).put("message", message).put("progress", percent).put("updated", System.currentTimeMillis());
            FilePickerUtils.TASK_STORE.saveTask(this, taskId, task);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1800, buildNotification(this, message, percent, 4));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
