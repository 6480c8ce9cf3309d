/*
 * Checks that the app launches under its own package name and that its "background", "save" and
 * "downloads" channels answer: a known method returns its value and an unknown one returns null.
 */
package org.mivanix.subtitle_generator_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    @Test
    public void launchesWithItsChannels() {
        assertEquals("org.mivanix.subtitle_generator_app", activity.getPackageName());
        // The background channel's "list" is expected back as the raw text "[[]]".
        assertEquals("[[]]", sendRaw("background", "list", null));
        assertNull(sendRaw("background", "nothing", null));
        assertNull(sendRaw("save", "nothing", null));
        // With nothing queued, the downloads list decodes to an empty JSON array.
        assertEquals(0, ((JSONArray) send("downloads", "list", null)).length());
    }
}
