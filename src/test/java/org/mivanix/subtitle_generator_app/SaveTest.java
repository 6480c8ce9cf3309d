/*
 * Tests the "save" channel from end to end under Robolectric. The test writes a small file into
 * the app's data folder and asks the app over the channel to save it. It then plays the system
 * document picker by answering the create-document request that the activity starts. A registered
 * DocumentsStandIn provider supplies the folder where the saved copy is expected to land. The
 * reply to the first call stays open until that result arrives, so a second save made in between
 * is refused.
 */
package org.mivanix.subtitle_generator_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.DocumentsStandIn;

@RunWith(RobolectricTestRunner.class)
public class SaveTest extends AppTestBase {
    /**
     * Provider registered before each test; its folder() is where the saved documents are checked.
     */
    private DocumentsStandIn documents;
    /**
     * Four bytes written into every output file and later compared against the saved copy.
     */
    private final byte[] bytes = {1, 2, 3, 4};

    @Before
    public void registerDocuments() {
        documents = Robolectric.setupContentProvider(DocumentsStandIn.class, DocumentsStandIn.AUTHORITY);
    }

    /**
     * Creates a file with the given name in the app's data folder, holding the four test bytes, to
     * serve as a file the app produced itself.
     */
    private File output(String name) throws IOException {
        File file = new File(activity.getApplicationInfo().dataDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void savesIntoTheChosenDocumentUnderAUniqueName() throws Exception {
        File file = output("output-1.mp4");
        // The call is async so that its reply can be checked after the picker result is delivered
        // below.
        Reply reply = sendAsync("save", "save", map("path", file.getPath(), "mime", "video/mp4"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1250, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("output-1.mp4", request.intent.getStringExtra(Intent.EXTRA_TITLE));
        // While the first save is waiting for its picker result, another save is answered with the
        // error code "save".
        assertEquals("save", errorOf("save", "save", map("path", file.getPath())));

        // The provider named the new document "output-1.mp4 (1)"; "output-1 (1).mp4" is taken.
        documents.create("output-1.mp4");
        documents.create("output-1 (1).mp4");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(documents.create("output-1.mp4 (1)")));
        assertEquals(true, reply.decoded());
        // Because "output-1.mp4" and "output-1 (1).mp4" already exist, the copy is expected under
        // the next number, "output-1 (2).mp4", with identical bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(documents.folder(), "output-1 (2).mp4").toPath()));
        // The document that the picker returned under the provider's own name must be gone
        // afterwards.
        assertFalse(new File(documents.folder(), "output-1.mp4 (1)").exists());
    }

    @Test
    public void cancelAnswersFalseAndBadFilesAreRefused() throws Exception {
        File file = output("subtitles-1.srt");
        Reply reply = sendAsync("save", "save", map("path", file.getPath()));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled picker completes the pending reply with false rather than with an error.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, reply.decoded());

        // A .txt file is refused with the same error code as a concurrent save.
        assertEquals("save", errorOf("save", "save", map("path", output("notes.txt").getPath())));
        // A file in the external cache, outside the data folder that output() uses, is refused as
        // well.
        File outside = new File(activity.getExternalCacheDir(), "output-2.mp4");
        Files.write(outside.toPath(), bytes);
        assertEquals("save", errorOf("save", "save", map("path", outside.getPath())));
    }
}
