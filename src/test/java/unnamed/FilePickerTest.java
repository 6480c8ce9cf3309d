/*
 * Tests FilePickerDelegate and FilePickerUtils against a plain Robolectric activity. startPicker
 * launches a picker through the delegate. The test then feeds the outcome back through
 * delegate.onActivityResult, which reports to the PickerResult given to startPicker and clears
 * delegate.pendingResult. Only one pick may be pending at a time, and a picker app must be
 * registered with the package manager before a pick can start. The last test checks MIME detection
 * from a file name or from leading bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    private Activity activity;
    private FilePickerDelegate delegate;
    /**
     * Slot 0 holds the last success value from result, slot 1 the last error code from result, and
     * slot 2 the error code of the rival request in picksAFileIntoTheCache.
     */
    private final Object[] answer = new Object[3];
    private final PickerResult result = new PickerResult() {
        @Override
        public void success(Object value) {
            answer[0] = value;
        }

        @Override
        public void error(String code, String message, Object details) {
            answer[1] = code;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        delegate = new FilePickerDelegate(activity);
    }

    /**
     * Registers an activity whose filter matches the action and, when given, the MIME type, so the
     * delegate finds an app to handle the picker intent.
     */
    private void registerPicker(String action, String type) throws Exception {
        ComponentName picker = new ComponentName("com.example.files", "com.example.files.Picker");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        if (type != null) {
            filter.addDataType(type);
        }
        packages.addIntentFilterForActivity(picker, filter);
    }

    @Test
    public void picksAFileIntoTheCache() throws Exception {
        registerPicker(Intent.ACTION_GET_CONTENT, "video/*");
        FilePickerUtils.startPicker(delegate, "video/*", false, null, null, null, result);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The delegate starts the picker with this request code, and the same number is passed to
        // onActivityResult below.
        assertEquals(20304, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("video/*", request.intent.getType());

        // Starting again while the first pick is still pending is rejected with "already_active";
        // the pending pick is left in place.
        FilePickerUtils.startPicker(delegate, "video/*", false, null, null, null, new PickerResult() {
            @Override
            public void success(Object value) {
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[2] = code;
            }
        });
        assertEquals("already_active", answer[2]);

        // A name that escapes the cache folder ends the pick with an error and leaves nothing pending.
        Uri evil = Uri.parse("content://com.example.evil/doc/1");
        // A cursor whose every string column reads "../../x.mp4", so the display name the delegate
        // reads would point outside its cache folder.
        shadowOf(activity.getContentResolver()).setCursor(evil, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return "../../x.mp4";
            }

            @Override
            public void close() {
            }
        });
        assertTrue(delegate.onActivityResult(20304, Activity.RESULT_OK, new Intent().setData(evil)));
        assertEquals("unknown_path", answer[1]);
        assertNull(delegate.pendingResult);
        // Since the error left nothing pending, a new pick can start, and the next result
        // completes it.
        FilePickerUtils.startPicker(delegate, "video/*", false, null, null, null, result);

        byte[] bytes = {9, 8, 7};
        Uri uri = Uri.parse("content://com.example.files/doc/clip.mp4");
        // The content resolver serves three bytes for this URI, and the delegate copies them into
        // a local file.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        assertTrue(delegate.onActivityResult(20304, Activity.RESULT_OK, new Intent().setData(uri)));
        Map file = (Map) ((List) answer[0]).get(0);
        assertEquals("clip.mp4", file.get("name"));
        // The size is the number of bytes copied, 3 here, and the path points at an identical
        // copy.
        assertEquals(3L, file.get("size"));
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) file.get("path")).toPath()));
        assertNull(delegate.pendingResult);
    }

    @Test
    public void withoutAPickerAppTheRequestEnds() {
        // No picker activity is registered, so the pick ends at once with "explorer_not_found"
        // instead of waiting for a result.
        FilePickerUtils.startPicker(delegate, "audio/*", false, null, null, null, result);
        assertEquals("explorer_not_found", answer[1]);
        assertNull(delegate.pendingResult);
    }

    @Test
    public void directoryPickGivesItsPath() throws Exception {
        registerPicker(Intent.ACTION_OPEN_DOCUMENT_TREE, null);
        FilePickerUtils.startPicker(delegate, "dir", false, null, null, null, result);
        // A tree URI for the "Music" folder on the primary volume, which the delegate resolves to
        // a path under external storage.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music");
        delegate.onActivityResult(20304, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(Environment.getExternalStorageDirectory() + "/Music", answer[0]);
    }

    @Test
    public void mimeTypesComeFromNamesOrBytes() {
        // A known extension decides the type without any bytes.
        assertEquals("text/csv", FilePickerUtils.getMimeType("a.csv", null));
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};
        // With no extension, the leading bytes alone identify the image.
        assertEquals("image/png", FilePickerUtils.getMimeType("picture", png));
        assertEquals("*/*", FilePickerUtils.getMimeType("data.zzz", null));
        assertEquals("*/*", FilePickerUtils.getMimeType("data", new byte[]{1, 2}));
    }
}
