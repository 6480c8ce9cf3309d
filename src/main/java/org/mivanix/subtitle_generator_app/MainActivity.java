/*
 * Hosts the app's three method channels and relays media picker results back to the waiting
 * callback. The download manager and the "studio_downloads" preferences are both built lazily
 * through LazyProvider, kinds 0 and 1. getIdSet reads the "ids" set from those preferences.
 * pendingCallback holds the one outstanding picker request until onActivityResult consumes it.
 */
package org.mivanix.subtitle_generator_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import unnamed.BaseActivity;
import unnamed.CacheFileTask;
import unnamed.DownloadBridgeHandler;
import unnamed.DownloadManagerProvider;
import unnamed.FilePickerUtils;
import unnamed.KeyValuePair;
import unnamed.LazyProvider;
import unnamed.ResultCallback;

public final class MainActivity extends BaseActivity {
    public static final int INIT_MARKER = 0;
    public static final int REQUEST_MEDIA = 1250;
    public final DownloadManagerProvider downloadManager = new DownloadManagerProvider(new LazyProvider(0, this));
    public final DownloadManagerProvider preferences = new DownloadManagerProvider(new LazyProvider(1, this));
    public KeyValuePair pendingCallback;

    /**
     * Returns a copy, so callers can change it without touching the set held by SharedPreferences,
     * which must not be modified in place. A missing key yields an empty set.
     */
    public final LinkedHashSet<String> getIdSet() {
        Set<String> idSet = ((SharedPreferences) preferences.getValue()).getStringSet("ids", Collections.emptySet());
        return new LinkedHashSet<>(idSet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three channels share the JSON codec.
        setMethodCallHandler("org.mivanix.subtitle_generator_app/background", FilePickerUtils.JSON_CODEC, new DownloadBridgeHandler(this, 0));
        setMethodCallHandler("org.mivanix.subtitle_generator_app/save", FilePickerUtils.JSON_CODEC, new DownloadBridgeHandler(this, 1));
        setMethodCallHandler("org.mivanix.subtitle_generator_app/downloads", FilePickerUtils.JSON_CODEC, new DownloadBridgeHandler(this, 2));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest launch intent
        // rather than the first one.
        setIntent(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != REQUEST_MEDIA) {
            return;
        }
        KeyValuePair pending = pendingCallback;
        if (pending == null) {
            return;
        }
        // Clearing the field before completing means a repeated or late result for the same
        // request finds nothing to complete.
        pendingCallback = null;
        Uri uri = intent == null ? null : intent.getData();
        // The chosen uri is cached on a worker thread; a cancel or missing data completes with
        // false.
        if (resultCode == RESULT_OK && uri != null) {
            new Thread(new CacheFileTask(this, uri, pending, 1)).start();
        } else {
            ((ResultCallback) pending.second).complete(Boolean.FALSE);
        }
    }
}
