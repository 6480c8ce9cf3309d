/*
 * Exercises background tasks end to end under Robolectric. Tasks are enqueued through the
 * background channel, and runStartedService replays the intent the app asked for. The worker
 * thread is then joined before the stored task state is checked. An API server from
 * SubtitleApiStandIn.start() runs around each test, so uploads and status requests get real HTTP
 * answers. The tests cover listing, cancelling and acknowledging, the one-shot openProjects flag,
 * rejection of altered stored bytes, successful and failing runs, cancelling mid-upload and
 * recovery by the scheduled job.
 */
package org.mivanix.subtitle_generator_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.AudioUtils;
import unnamed.FilePickerUtils;
import unnamed.SubtitleApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest extends AppTestBase {
    private SubtitleApiStandIn api;

    @Before
    public void startApi() throws IOException {
        // Started per test so each test gets a fresh server; the After method stops it even when a
        // test fails.
        api = SubtitleApiStandIn.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Writes UTF-8 text to the file, truncating any existing content, and returns it.
     */
    private File file(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Builds the task map from alternating key/value pairs and returns the id that enqueue answers
     * with.
     */
    private String enqueue(Object... task) {
        return (String) send("background", "enqueue", map(task));
    }

    private JSONObject stored(String id) throws Exception {
        // Reads straight from the store rather than through the channel; getJSONObject throws if
        // the id is absent.
        return FilePickerUtils.TASK_STORE.loadTasks(activity).getJSONObject(id);
    }

    /** Starts the service with the intent that the app asked for, as Android would, and waits for the worker. */
    private ServiceController<BackgroundTasks> runStartedService() throws InterruptedException {
        // Each call consumes one started intent, so tests that enqueue several tasks run them one
        // at a time, in order.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<BackgroundTasks> service = Robolectric.buildService(BackgroundTasks.class, intent).create().startCommand(0, 1);
        // The service registers its worker under the task id; if none is there the join is
        // skipped, and the 20 s timeout bounds a hung worker.
        Thread worker = BackgroundTasks.tasks.get(intent.getStringExtra("taskId"));
        if (worker != null) {
            worker.join(20000);
        }
        return service;
    }

    @Test
    public void channelQueuesListsCancelsAndAcknowledgesTasks() throws Exception {
        File video = file(activity.getCacheDir(), "clip.mp4", "video");
        // Enqueue answers with the task id and asks Android to start BackgroundTasks with that id
        // as the taskId extra; until the service runs, the task lists as queued.
        String id = enqueue("type", "upload", "path", video.getPath(), "name", "clip", "source", "en", "target", "fa");
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(id, started.getStringExtra("taskId"));
        assertEquals(BackgroundTasks.class.getName(), started.getComponent().getClassName());
        JSONObject listed = ((JSONArray) send("background", "list", null)).getJSONObject(0);
        assertEquals(id, listed.getString("id"));
        assertEquals("queued", listed.getString("state"));
        assertEquals("clip", listed.getString("name"));

        // Cancel answers null and marks the stored task cancelled; ack then removes it, leaving
        // the list empty.
        assertNull(send("background", "cancel", map("id", id)));
        assertEquals("cancelled", stored(id).getString("state"));
        assertNull(send("background", "ack", map("id", id)));
        assertEquals(0, ((JSONArray) send("background", "list", null)).length());

        // A path to a file that does not exist is refused at enqueue with error code background.
        assertEquals("background", errorOf("background", "enqueue", map("type", "upload", "path", new File(activity.getCacheDir(), "missing.mp4").getPath())));
    }

    @Test
    public void openProjectsIsConsumedOnce() {
        // The flag starts false, an intent carrying openProjects sets it, and reading it clears
        // it, so the third read is false again.
        assertEquals(false, send("background", "consumeOpenProjects", null));
        activity.onNewIntent(new Intent().putExtra("openProjects", true));
        assertEquals(true, send("background", "consumeOpenProjects", null));
        assertEquals(false, send("background", "consumeOpenProjects", null));
    }

    @Test
    public void storeRoundTripsAndRefusesAlteredBytes() throws Exception {
        FilePickerUtils store = FilePickerUtils.TASK_STORE;
        store.persistTasks(activity, new JSONObject().put("a", new JSONObject().put("state", "queued")));
        assertEquals("queued", store.loadTasks(activity).getJSONObject("a").getString("state"));
        String text = activity.getSharedPreferences("background_tasks", 0).getString("tasks", null);
        // The saved preference text must not contain the plain state word, so tasks are not stored
        // as readable JSON.
        assertFalse(text.contains("queued"));
        // Picks a letter that differs from the one at offset 20, so the altered text always
        // differs from what was saved.
        char last = text.charAt(20) == 'A' ? 'B' : 'A';
        // commit writes synchronously, so the next load sees the altered text and must throw
        // AEADBadTagException.
        activity.getSharedPreferences("background_tasks", 0).edit().putString("tasks", text.substring(0, 20) + last + text.substring(21)).commit();
        try {
            store.loadTasks(activity);
            fail();
        } catch (javax.crypto.AEADBadTagException expected) {
        }
    }

    @Test
    public void uploadEndsDoneWithTheServersAnswer() throws Exception {
        // The upload- name and ownsSource together mark this file for deletion once the upload is
        // done.
        File owned = file(activity.getCacheDir(), "upload-1.mp4", "0123456789");
        String id = enqueue("type", "upload", "path", owned.getPath(), "ownsSource", true, "name", "clip", "source", "en", "target", "fa", "token", "t");
        ServiceController<BackgroundTasks> service = runStartedService();
        JSONObject task = stored(id);
        assertEquals("done", task.getString("state"));
        assertEquals(100, task.getInt("progress"));
        JSONObject result = task.getJSONObject("result");
        // The ten-character file gives 10 bytes; name and target come back as sent.
        assertEquals(10, result.getInt("bytes"));
        assertEquals("clip", result.getString("fileName"));
        assertEquals("fa", result.getString("target"));
        assertTrue(result.getBoolean("authorized"));
        assertFalse(owned.exists());
        // Neither the source nor the per-task copy under background-inputs remains.
        assertFalse(new File(activity.getFilesDir(), "background-inputs/" + id + ".input").exists());
        // The worker's finally block emptied the shared map and so stopped the service.
        assertTrue(BackgroundTasks.tasks.isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Notification 1800 is the foreground notification; it ends at 100 % and opens the app
        // with openProjects set.
        assertEquals(1800, shadowOf(service.get()).getLastForegroundNotificationId());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1800);
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getBooleanExtra("openProjects", false));

        // A source that the task does not own, or that is not an upload- file, is kept.
        File kept = file(activity.getCacheDir(), "clip.mp4", "abc");
        enqueue("type", "upload", "path", kept.getPath(), "ownsSource", true, "name", "n", "source", "en", "target", "fa");
        runStartedService();
        assertTrue(kept.exists());
    }

    @Test
    public void failuresEndInTheirOwnStates() throws Exception {
        File same = file(activity.getCacheDir(), "a.mp4", "abc");
        // Equal source and target languages make the upload fail, with the stored message naming
        // why.
        String failed = enqueue("type", "upload", "path", same.getPath(), "name", "n", "source", "en", "target", "en");
        runStartedService();
        assertEquals("failed", stored(failed).getString("state"));
        assertEquals("Source and target languages are the same", stored(failed).getString("message"));

        // A status request for an unknown preview id ends not_found rather than failed.
        String missing = enqueue("type", "status", "path", "/api/previews/none");
        runStartedService();
        assertEquals("not_found", stored(missing).getString("state"));

        String upload = enqueue("type", "upload", "path", same.getPath(), "name", "n", "source", "en", "target", "fa");
        runStartedService();
        // The upload's result id names the preview that the next status task asks for; its result
        // reports the three bytes of a.mp4.
        String preview = stored(upload).getJSONObject("result").getString("id");
        String status = enqueue("type", "status", "path", "/api/previews/" + preview);
        runStartedService();
        assertEquals("done", stored(status).getString("state"));
        assertEquals(3, stored(status).getJSONObject("result").getInt("bytes"));
    }

    @Test
    public void taskCancelledWhileRunningStaysCancelled() throws Exception {
        // A server that takes the upload and never answers keeps the worker waiting.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Sends the app's API requests to the socket that accepts but never answers.
            System.setProperty("api.base", "http://127.0.0.1:" + silent.getLocalPort());
            File video = file(activity.getCacheDir(), "b.mp4", "abc");
            String id = enqueue("type", "upload", "path", video.getPath(), "name", "n", "source", "en", "target", "fa");
            Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
            Robolectric.buildService(BackgroundTasks.class, intent).create().startCommand(0, 1);
            Thread worker = BackgroundTasks.tasks.get(id);
            // Polls for up to about 5 s (500 × 10 ms) until the upload reaches 100 %, after which
            // the worker waits for a reply that never comes.
            for (int i = 0; i < 500 && stored(id).optInt("progress") != 100; i++) {
                pause(10);
            }
            assertEquals("uploading", stored(id).getString("state"));
            // Cancelling while the worker waits must end it and leave the state cancelled, not
            // failed.
            send("background", "cancel", map("id", id));
            worker.join(20000);
            assertFalse(worker.isAlive());
            assertEquals("cancelled", stored(id).getString("state"));
        }
    }

    @Test
    public void recoveryRestartsUnfinishedTasks() throws Exception {
        File video = file(activity.getCacheDir(), "c.mp4", "abc");
        String queued = enqueue("type", "upload", "path", video.getPath(), "name", "n", "source", "en", "target", "fa");
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Enqueuing also schedules the recovery job, served by RecoveryWatch.
        assertEquals(RecoveryWatch.class.getName(), scheduler.getPendingJob(AudioUtils.RECOVERY_JOB_ID).getService().getClassName());
        // A finished task is stored so the test can check that recovery skips final states.
        FilePickerUtils.TASK_STORE.saveTask(activity, "old", new JSONObject().put("state", "done"));
        // Clearing earlier starts leaves only the restarts that recovery makes.
        shadowOf(activity.getApplication()).clearStartedServices();

        RecoveryWatch job = Robolectric.buildService(RecoveryWatch.class).create().get();
        // true means the work continues on job.worker; the null parameters are later handed to
        // jobFinished.
        assertTrue(job.onStartJob(null));
        job.worker.join(20000);
        Intent restarted = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(queued, restarted.getStringExtra("taskId"));
        // Exactly one restart: the queued task, not the done one.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertTrue(shadowOf(job).getIsJobFinished());
    }
}
