/*
 * Serves named commands for three separate command sets in one class, chosen by kind: background
 * jobs stored as JSON, export of an app-private result file through the system create-document
 * dialog, and downloads run by the system DownloadManager. The command name is call.first, and
 * arguments come from call.argument or call.second. Any Exception inside a branch, including the
 * "Failed requirement." checks, is caught and turned into that branch's single error code.
 * Download ids are kept as strings in a preference set under "ids", and delete, list and share act
 * only on ids found there.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.mivanix.subtitle_generator_app.MainActivity;

public final class DownloadBridgeHandler implements CommandHandler {
    public final int kind;
    /**
     * Supplies permission checks, the launching intent, shared preferences, the download manager
     * and the pending save slot.
     */
    public final MainActivity activity;

    // kind 0: background tasks, kind 1: save dialog, any other kind: DownloadManager downloads
    public DownloadBridgeHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void handleMessage(MethodCall call, CommandResult resultCallback) {
        int kind = this.kind;
        MainActivity activity = this.activity;

        switch (kind) {
            case 0: { // background tasks
                Objects.requireNonNull(call);
                try {
                    // A command name not matched here falls through to notImplemented below the
                    // switch.
                    switch ((String) call.first) {
                        case "enqueue": {
                            Object bgArg = call.second;
                            Objects.requireNonNull(bgArg);
                            // The argument must be a map; anything else throws inside the try and
                            // is reported as a background error.
                            JSONObject json = new JSONObject((Map) bgArg);

                            // an upload must point at an existing file
                            if (Objects.equals(json.optString("type"), "upload")) {
                                // getString throws when path is absent, so an upload without a
                                // path also fails.
                                String path = json.getString("path");
                                if (!new File(path).isFile()) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            }

                            // On Android 13 and later a missing notification permission is
                            // requested, but the task is enqueued at once without waiting for the
                            // user's answer.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2201);
                            }
                            // Whatever enqueueBackgroundTask returns is sent back as the reply.
                            resultCallback.success(AudioUtils.enqueueBackgroundTask(activity, json));
                            return;
                        }

                        case "cancel": {
                            Object cancelArg = call.argument("id");
                            Objects.requireNonNull(cancelArg);
                            AudioUtils.cancelBackgroundTask(activity, (String) cancelArg);
                            resultCallback.success(null);
                            return;
                        }

                        case "ack": {
                            FilePickerUtils store = FilePickerUtils.TASK_STORE;
                            Object ackArg = call.argument("id");
                            Objects.requireNonNull(ackArg);
                            String ackId = (String) ackArg;
                            // Holding the store's monitor keeps load, remove and persist together
                            // against other code locking the same store. Without it, two
                            // concurrent acks could each save a copy that still holds the other's
                            // task.
                            synchronized (store) {
                                JSONObject tasks = store.loadTasks(activity);
                                // Acknowledging an unknown id leaves the tasks unchanged and still
                                // replies with success.
                                tasks.remove(ackId);
                                store.persistTasks(activity, tasks);
                            }
                            resultCallback.success(null);
                            return;
                        }

                        case "list": {
                            JSONObject tasks = FilePickerUtils.TASK_STORE.loadTasks(activity);
                            Iterator<String> iterator = tasks.keys();
                            ElementStream keys = StreamUtils.fromIterator(iterator);
                            PairComparator mapper = new PairComparator(2, tasks);
                            // Each task key is mapped through a PairComparator bound to the loaded
                            // tasks, and the mapped values are collected into the reply list.
                            resultCallback.success(StreamUtils.toList(new MappedStream(keys, mapper, 1)));
                            return;
                        }

                        case "consumeOpenProjects": {
                            // The flag is read once: it is removed from the activity's intent
                            // right after being read, so a second call returns false unless the
                            // intent carries the extra again.
                            boolean open = activity.getIntent().getBooleanExtra("openProjects", false);
                            activity.getIntent().removeExtra("openProjects");
                            resultCallback.success(open);
                            return;
                        }

                        default:
                            break;
                    }
                    resultCallback.notImplemented();
                } catch (Exception e) {
                    // The message is a fixed string; the caught exception itself is not passed to
                    // the caller.
                    resultCallback.error("background",
                            "\u0634\u0631\u0648\u0639 \u06cc\u0627 \u062e\u0648\u0627\u0646\u062f\u0646 \u06a9\u0627\u0631 \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647 \u0645\u0645\u06a9\u0646 \u0646\u0628\u0648\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                            null);
                }
                return;
            }

            case 1: { // save dialog
                Objects.requireNonNull(call);
                try {
                    if (((String) call.first).equals("save")) {
                        // Only one save dialog may be pending at a time, so a second save while
                        // one is waiting fails here.
                        if (activity.pendingCallback != null) throw new IllegalStateException("Check failed.");
                        Object pathArg = call.argument("path");
                        Objects.requireNonNull(pathArg);
                        String path = (String) pathArg;
                        File file = new File(path);
                        // only files inside the app's data directory may be exported
                        if (file.isFile() && file.getCanonicalPath().startsWith(new File(activity.getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
                            String name = file.getName();
                            // Besides lying inside the data directory, the file name must start
                            // with one of the two allowed prefixes.
                            if (!name.startsWith("output-") && !file.getName().startsWith("subtitles-")) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // The callback is not answered here; it is kept with the file in
                            // pendingCallback, which also blocks further saves until cleared.
                            activity.pendingCallback = new KeyValuePair(file, resultCallback);
                            String mime = (String) call.argument("mime");
                            // The MIME type falls back to octet-stream, and the dialog suggests
                            // the file's own name.
                            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                    .addCategory(Intent.CATEGORY_OPENABLE)
                                    .setType(mime == null ? "application/octet-stream" : mime)
                                    .putExtra(Intent.EXTRA_TITLE, file.getName());
                            activity.startActivityForResult(intent, MainActivity.REQUEST_MEDIA);
                            return;
                        }
                        // Reached for paths that are not regular files or that lie outside the
                        // data directory.
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    resultCallback.notImplemented();
                } catch (Exception e) {
                    // Only this call's own pending entry is dropped; a dialog that is already
                    // pending keeps awaiting its result.
                    if (activity.pendingCallback != null && activity.pendingCallback.second == resultCallback) {
                        activity.pendingCallback = null;
                    }
                    resultCallback.error("save",
                            "\u0628\u0627\u0632\u06a9\u0631\u062f\u0646 \u067e\u0646\u062c\u0631\u0647\u0654 \u0630\u062e\u06cc\u0631\u0647 \u0645\u0645\u06a9\u0646 \u0646\u0628\u0648\u062f",
                            null);
                }
                return;
            }

            default: { // downloads
                Objects.requireNonNull(call);
                try {
                    switch ((String) call.first) {
                        case "enqueue": {
                            int sdk = Build.VERSION.SDK_INT;
                            // Below Android 10 the command answers with a "legacy" error directly,
                            // without going through the catch.
                            if (sdk < Build.VERSION_CODES.Q) {
                                resultCallback.error("legacy", "Use private app storage on older Android", null);
                                return;
                            }
                            String urlArg = (String) call.argument("url");
                            // A missing url is parsed from the empty string, whose scheme is null,
                            // so it fails the check below.
                            Uri url = Uri.parse(urlArg == null ? "" : urlArg);
                            // Only https URLs on the one fixed host are accepted.
                            if (!"https".equals(url.getScheme()) || !"files.example".equals(url.getHost())) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            String keyArg = (String) call.argument("key");
                            // A missing key becomes empty and is then rejected as blank; an
                            // accepted key is sent as a request header.
                            if (keyArg == null) keyArg = "";
                            if (TextUtils.isBlank(keyArg)) throw new IllegalArgumentException("Failed requirement.");

                            String nameArg = (String) call.argument("name");
                            // Every character outside letters, digits, dot, underscore and hyphen
                            // becomes an underscore, so "my clip!.mp4" becomes "my_clip_.mp4"; a
                            // missing name defaults to output.mp4.
                            String sanitizedName = Pattern.compile("[^a-zA-Z0-9._-]").matcher(nameArg == null ? "output.mp4" : nameArg).replaceAll("_");

                            if (sdk >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2201);
                            }

                            String mime = (String) call.argument("mime");
                            // The sanitized name serves as both the notification title and the
                            // file name in the public Downloads directory, and the notification
                            // stays visible after completion.
                            DownloadManager.Request request = new DownloadManager.Request(url)
                                    .addRequestHeader("X-Video-Key", keyArg)
                                    .setTitle(sanitizedName)
                                    .setDescription("Media Studio")
                                    .setMimeType(mime != null ? mime : "video/mp4")
                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, sanitizedName);

                            DownloadManager manager = (DownloadManager) activity.downloadManager.getValue();
                            long id = manager.enqueue(request);

                            // The new id is stored as a string and the whole set is rewritten
                            // under "ids", which later commands check before touching a download.
                            Set idSet = activity.getIdSet();
                            idSet.add(String.valueOf(id));
                            ((SharedPreferences) activity.preferences.getValue()).edit().putStringSet("ids", idSet).apply();
                            // The reply is the numeric id DownloadManager assigned.
                            resultCallback.success(id);
                            return;
                        }

                        case "delete": {
                            Object deleteIdArg = call.argument("id");
                            Objects.requireNonNull(deleteIdArg);
                            // The id may arrive as any Number; it is compared with the set in its
                            // string form.
                            long deleteId = ((Number) deleteIdArg).longValue();
                            Set idSet = activity.getIdSet();
                            // Ids this handler never recorded are rejected before anything is
                            // removed, and the shrunken set is written back only after
                            // DownloadManager.remove returns.
                            if (!idSet.remove(String.valueOf(deleteId))) throw new IllegalArgumentException("Failed requirement.");
                            ((DownloadManager) activity.downloadManager.getValue()).remove(deleteId);
                            ((SharedPreferences) activity.preferences.getValue()).edit().putStringSet("ids", idSet).apply();
                            resultCallback.success(null);
                            return;
                        }

                        case "list": {
                            List<Map<String, Object>> list = new ArrayList<>();
                            Set<String> idSet = activity.getIdSet();
                            for (String idStr : idSet) {
                                // Set entries that do not parse as a long are skipped.
                                Long id = LongParser.toLongOrNull(idStr);
                                if (id == null) continue;
                                DownloadManager mgr = (DownloadManager) activity.downloadManager.getValue();
                                Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(id));
                                try {
                                    // moveToFirst is false when the manager no longer knows the
                                    // id, and that download is left out of the reply.
                                    if (cursor.moveToFirst()) {
                                        // Values are read by DownloadManager column names;
                                        // getColumnIndexOrThrow throws if a column is missing,
                                        // which ends the whole listing.
                                        KeyValuePair[] pairs = new KeyValuePair[] {
                                            new KeyValuePair("id", id),
                                            new KeyValuePair("name", cursor.getString(cursor.getColumnIndexOrThrow("title"))),
                                            new KeyValuePair("status", cursor.getLong(cursor.getColumnIndexOrThrow("status"))),
                                            new KeyValuePair("received", cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"))),
                                            new KeyValuePair("total", cursor.getLong(cursor.getColumnIndexOrThrow("total_size"))),
                                            new KeyValuePair("modified", cursor.getLong(cursor.getColumnIndexOrThrow("last_modified_timestamp")))
                                        };
                                        // LinkedHashMap keeps the six keys in the order listed,
                                        // with its capacity taken from mapCapacity.
                                        Map<String, Object> map = new LinkedHashMap<>(ArrayUtils.mapCapacity(pairs.length));
                                        for (KeyValuePair pair : pairs) {
                                            map.put((String) pair.first, pair.second);
                                        }
                                        list.add(map);
                                    }
                                } catch (Throwable t) {
                                    // close the cursor, then let the failure end the whole listing
                                    CursorCloser.closeFinally(cursor, t);
                                    throw t;
                                }
                                // On the normal path the cursor is closed here; on failure it was
                                // already closed in the catch.
                                cursor.close();
                            }
                            // The reply is ordered as DownloadComparator defines.
                            Collections.sort(list, new DownloadComparator());
                            resultCallback.success(list);
                            return;
                        }

                        case "share": {
                            Object idArg = call.argument("id");
                            Objects.requireNonNull(idArg);
                            long downloadId = ((Number) idArg).longValue();
                            Set idSet = activity.getIdSet();
                            DownloadManager mgr = (DownloadManager) activity.downloadManager.getValue();
                            // Only ids recorded by enqueue can be shared.
                            if (!idSet.contains(String.valueOf(downloadId))) throw new IllegalArgumentException("Failed requirement.");
                            // getUriForDownloadedFile returns null for a download that has not
                            // completed successfully, and that case is reported as an error.
                            Uri uri = mgr.getUriForDownloadedFile(downloadId);
                            if (uri == null) throw new IllegalStateException("Download not complete");
                            String mime = mgr.getMimeTypeForDownloadedFile(downloadId);
                            // The flag grants the receiving app read access to the shared uri.
                            Intent share = new Intent(Intent.ACTION_SEND)
                                    .setType(mime != null ? mime : "video/mp4")
                                    .putExtra(Intent.EXTRA_STREAM, uri)
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(share,
                                    "\u0627\u0634\u062a\u0631\u0627\u06a9\u200c\u06af\u0630\u0627\u0631\u06cc \u062e\u0631\u0648\u062c\u06cc"));
                            // Success is sent as soon as the chooser starts, not when sharing
                            // finishes.
                            resultCallback.success(null);
                            return;
                        }

                        default:
                            resultCallback.notImplemented();
                            return;
                    }
                } catch (Exception e) {
                    // All download failures share this code and message, and the cause is not
                    // passed on.
                    resultCallback.error("download", "Download operation failed", null);
                }
                return;
            }
        }
    }
}
