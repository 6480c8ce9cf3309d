/*
 * play sets up the host, then reads and dispatches one line at a time through play(JSONObject);
 * every line ends with step, so queued main-thread work and any services asked for run before the
 * next line is read, and a reply is printed whenever the listener answers.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.mivanix.subtitle_generator_app.BackgroundTasks;
import org.mivanix.subtitle_generator_app.MainActivity;
import org.mivanix.subtitle_generator_app.RecoveryWatch;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command: stands in for the Dart side of the app. It launches MainActivity under
 * Robolectric (the host), with the stand-ins registered (AndroidKeyStore, the subtitle API server
 * on a loopback port, the documents provider), then reads JSON lines from the file named by
 * -Dinput (or standard input for "-"), one each:
 * {"channel": "background", "method": "list", "args": {...}} sends a call through BaseActivity and
 * prints the reply when it comes; {"result": "content://..."} answers the pending activity result
 * with that uri (null cancels it); {"wait": millis} waits; {"runJobs": true} runs the scheduled
 * jobs. It also does Android's part that Robolectric does not: it starts the services that the app
 * asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    private static final String PACKAGE = "org.mivanix.subtitle_generator_app";
    private MainActivity activity;
    private ServiceController<BackgroundTasks> service;
    private int startId;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(DartSide.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        AndroidKeyStoreStandIn.register();
        SubtitleApiStandIn api = SubtitleApiStandIn.start();
        Robolectric.setupContentProvider(DocumentsStandIn.class, DocumentsStandIn.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getComponentName().flattenToShortString() + "; api.base " + api.base()
                + "; documents content://" + DocumentsStandIn.AUTHORITY + "/NAME; data dir " + activity.getApplicationInfo().dataDir);
        String input = System.getProperty("input", "-");
        InputStream stream = input.equals("-") ? System.in : new FileInputStream(input);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String text;
            while ((text = reader.readLine()) != null) {
                text = text.trim();
                if (!text.isEmpty() && !text.startsWith("#")) {
                    play(new JSONObject(text));
                }
            }
        }
        api.stop();
    }

    private void play(JSONObject line) throws Exception {
        if (line.has("channel")) {
            String channel = line.getString("channel");
            String name = channel.contains("/") ? channel : PACKAGE + "/" + channel;
            String method = line.getString("method");
            Object args = ValueUtils.unwrap(line.opt("args"));
            System.out.println("-> " + channel + " " + method + " " + line.opt("args"));
            activity.send(name, FilePickerUtils.JSON_CODEC.encodeMethodCall(new MethodCall(method, args)),
                    reply -> System.out.println("<- " + channel + " " + method + ": "
                            + (reply == null ? "not implemented" : Utf8Codec.decodeString(reply))));
        } else if (line.has("result")) {
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            if (request == null) {
                System.out.println("no activity result is pending");
            } else {
                String uri = line.isNull("result") ? null : line.getString("result");
                System.out.println("activity result for request " + request.requestCode + ": " + (uri == null ? "cancelled" : uri));
                shadowOf(activity).receiveResult(request.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        uri == null ? null : new Intent().setData(Uri.parse(uri)));
            }
        } else if (line.has("wait")) {
            long end = System.currentTimeMillis() + line.getLong("wait");
            while (System.currentTimeMillis() < end) {
                step();
                Thread.sleep(20);
            }
        } else if (line.optBoolean("runJobs")) {
            JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                if (job.getService().getClassName().equals(RecoveryWatch.class.getName())) {
                    System.out.println("running job " + job.getId());
                    // Android would run the job on its own schedule with non-null JobParameters;
                    // here it runs on demand with null, waits for the worker thread and then
                    // cancels the job, whatever onStartJob returned.
                    RecoveryWatch watch = Robolectric.buildService(RecoveryWatch.class).create().get();
                    watch.onStartJob(null);
                    watch.worker.join();
                    scheduler.cancel(job.getId());
                }
            }
        } else {
            System.out.println("unknown line: " + line);
        }
        step();
    }

    // Runs what the main thread has queued and starts the services that the app asked for.
    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = activity.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(BackgroundTasks.class.getName())) {
                continue;
            }
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            System.out.println("starting service for task " + intent.getStringExtra("taskId"));
            service = service == null ? Robolectric.buildService(BackgroundTasks.class, intent).create() : service.withIntent(intent);
            service.startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
