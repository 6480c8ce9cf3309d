package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.mivanix.subtitle_generator_app.MainActivity;

/**
 * Kind 1: writes the pending file (pending.first) into the chosen document, gives the document a
 * unique name, and completes the pending callback (pending.second) on the main thread with
 * whether it worked.
 */
public final class CacheFileTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final KeyValuePair pending;
    public final int kind;

    public CacheFileTask(MainActivity activity, Uri uri, KeyValuePair pending, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public void run() {
        File file = (File) pending.first;
        boolean saved;
        try {
            try (InputStream in = new FileInputStream(file); OutputStream out = activity.getContentResolver().openOutputStream(uri, "wt")) {
                CursorCloser.copyStream(in, out);
            }
            FilePickerUtils.resolveUniqueName(activity, uri, file.getName(), activity.getContentResolver().getType(uri));
            saved = true;
        } catch (Exception e) {
            Log.e("CacheFileTask", "Failed to save " + file + ": " + e);
            saved = false;
        }
        Boolean result = saved;
        activity.runOnUiThread(() -> ((ResultCallback) pending.second).complete(result));
    }
}
