/*
 * Tests the preference file format in FilePickerUtils. writePreferences serializes a MutablePrefs
 * through ProtoOutput, and readPreferences parses a stream back into preferences whose map can be
 * compared. Values of every supported kind must come back equal, and a single entry must match a
 * fixed byte sequence exactly. Damaged input must raise CorruptPrefsException, and an unsupported
 * value type must fail on write.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the bytes to a fresh temporary file, parses them back as a map and closes the stream
     * afterwards.
     */
    private Map<PrefKey, Object> read(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        try (FileInputStream in = new FileInputStream(file)) {
            return FilePickerUtils.readPreferences(in).asMap();
        }
    }

    @Test
    public void allEightKindsRoundTrip() throws Exception {
        MutablePrefs prefs = new MutablePrefs(false);
        prefs.set(new PrefKey("bool"), true);
        prefs.set(new PrefKey("float"), 1.5f);
        prefs.set(new PrefKey("int"), -7);
        prefs.set(new PrefKey("long"), 1L << 40);
        prefs.set(new PrefKey("string"), "زیرنویس");
        prefs.set(new PrefKey("set"), new LinkedHashSet<>(Arrays.asList("fa", "en")));
        prefs.set(new PrefKey("double"), 2.25d);
        prefs.set(new PrefKey("bytes"), new byte[]{0, 1, -1});
        // The empty byte array is a ninth entry, so nine keys are expected back.
        prefs.set(new PrefKey("empty"), new byte[0]);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            FilePickerUtils.writePreferences(prefs, new ProtoOutput(out));
        }
        Map<PrefKey, Object> back = read(Files.readAllBytes(file.toPath()));
        assertEquals(9, back.size());
        for (Map.Entry<PrefKey, Object> entry : prefs.asMap().entrySet()) {
            Object value = back.get(entry.getKey());
            // Arrays compare by identity under equals, so byte values are checked element by
            // element.
            if (value instanceof byte[]) {
                assertArrayEquals((byte[]) entry.getValue(), (byte[]) value);
            } else {
                assertEquals(entry.getValue(), value);
            }
        }
        try {
            // Preferences returned by readPreferences are read-only; set throws
            // IllegalStateException.
            FilePickerUtils.readPreferences(new FileInputStream(file)).set(new PrefKey("x"), 1);
            fail();
        } catch (IllegalStateException frozen) {
        }
    }

    @Test
    public void oneBooleanEntryMatchesTheWireFormat() throws Exception {
        // PreferenceMap { "a": Value { boolean: true } }
        byte[] wire = {0x0A, 0x07, 0x0A, 0x01, 'a', 0x12, 0x02, 0x08, 0x01};
        // Parsing the bytes yields the entry, and writing the same entry yields exactly the same
        // bytes.
        assertEquals(true, read(wire).get(new PrefKey("a")));
        MutablePrefs prefs = new MutablePrefs(false);
        prefs.set(new PrefKey("a"), true);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        FilePickerUtils.writePreferences(prefs, new ProtoOutput(out));
        assertArrayEquals(wire, out.toByteArray());
    }

    @Test
    public void brokenFilesAreCorrupt() throws Exception {
        // The first sample is the first six of the nine bytes above, and the second is another
        // short sequence. Both must fail with CorruptPrefsException and no other exception type.
        for (byte[] bytes : new byte[][]{{0x0A, 0x07, 0x0A, 0x01, 'a', 0x12}, {0x0A, 0x03, 0x0A, 0x01, 'a'}}) {
            try {
                read(bytes);
                fail();
            } catch (Exception e) {
                assertTrue(e instanceof CorruptPrefsException);
            }
        }
    }

    @Test(expected = IllegalStateException.class)
    public void unsupportedTypesFail() throws Exception {
        MutablePrefs prefs = new MutablePrefs(false);
        // A Character is not one of the supported kinds, so writing it must throw
        // IllegalStateException.
        prefs.set(new PrefKey("c"), 'c');
        FilePickerUtils.writePreferences(prefs, new ProtoOutput(new FileOutputStream(folder.newFile())));
    }
}
