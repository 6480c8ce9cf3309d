/*
 * Checks the downloads channel against Robolectric's DownloadManager shadow. enqueue builds a
 * request with a sanitized title and the key as a header, and records the id in preferences. list
 * orders downloads newest first and gives a default name when none was sent. share works only once
 * a download has succeeded, and delete removes both the request and the list entry. A second test
 * checks that enqueue refuses a plain-http address, another host and a blank key.
 */
package org.mivanix.subtitle_generator_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTestBase {
    /**
     * Returns the request the shadow recorded for an id, or null once it has been removed.
     */
    private DownloadManager.Request request(long id) {
        DownloadManager manager = (DownloadManager) activity.getSystemService("download");
        return ((ShadowDownloadManager) Shadow.extract(manager)).getRequest(id);
    }

    @Test
    public void enqueuesListsSharesAndDeletes() throws Exception {
        long first = ((Number) send("downloads", "enqueue", map("url", "https://files.example/a.mp4", "key", "k1", "name", "../my clip.mp4"))).longValue();
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request(first));
        // Slash and space become underscores, so "../my clip.mp4" is titled ".._my_clip.mp4".
        assertEquals(".._my_clip.mp4", shadow.getTitle().toString());
        assertEquals("k1", shadow.getRequestHeaders().get(0).second);
        assertTrue(activity.getSharedPreferences("studio_downloads", 0).getStringSet("ids", null).contains(String.valueOf(first)));
        // The pause gives the second download a later modified time, so the list order is fixed.
        pause(5);
        long second = ((Number) send("downloads", "enqueue", map("url", "https://files.example/b.mp4", "key", "k2"))).longValue();

        JSONArray list = (JSONArray) send("downloads", "list", null);
        assertEquals(2, list.length());
        JSONObject newest = list.getJSONObject(0);
        assertEquals(second, newest.getLong("id"));
        // With no name given, the name defaults to output.mp4.
        assertEquals("output.mp4", newest.getString("name"));
        assertTrue(newest.getLong("modified") > list.getJSONObject(1).getLong("modified"));
        // The shadow reports status 0 until a test sets one.
        assertEquals(0, newest.getLong("status"));

        // Sharing before success fails with error code download; after setStatus it opens a
        // chooser wrapping an ACTION_SEND whose stream is a Uri.
        assertEquals("download", errorOf("downloads", "share", map("id", first)));
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertNull(send("downloads", "share", map("id", first)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        assertNull(send("downloads", "delete", map("id", first)));
        assertNull(request(first));
        assertEquals(1, ((JSONArray) send("downloads", "list", null)).length());
        // Deleting an id a second time is an error.
        assertEquals("download", errorOf("downloads", "delete", map("id", first)));
    }

    @Test
    public void refusesOtherAddressesAndBlankKeys() {
        assertEquals("download", errorOf("downloads", "enqueue", map("url", "http://files.example/a.mp4", "key", "k")));
        assertEquals("download", errorOf("downloads", "enqueue", map("url", "https://other.example/a.mp4", "key", "k")));
        assertEquals("download", errorOf("downloads", "enqueue", map("url", "https://files.example/a.mp4", "key", " ")));
        // None of the refused calls left a download behind.
        assertEquals(0, ((JSONArray) send("downloads", "list", null)).length());
    }
}
