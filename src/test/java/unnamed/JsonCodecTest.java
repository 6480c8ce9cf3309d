/*
 * Checks FilePickerUtils.JSON_CODEC. Method calls must survive an encode-then-decode round trip,
 * and result envelopes must decode to their value. Error envelopes must be rethrown as
 * RemoteCallException, and malformed input must raise IllegalArgumentException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonCodecTest {
    private final FilePickerUtils codec = FilePickerUtils.JSON_CODEC;

    @Test
    public void methodCallsRoundTrip() {
        Map<String, Object> args = Collections.singletonMap("ids", Arrays.asList(1, "b", null));
        MethodCall call = codec.decodeMethodCall(codec.encodeMethodCall(new MethodCall("list", args)));
        assertEquals("list", call.first);
        assertEquals(args, call.second);
        // argument() reads one entry from the decoded map, with the null inside the list
        // preserved.
        assertEquals(Arrays.asList(1, "b", null), call.argument("ids"));
        try {
            // Trailing text after a complete JSON object makes the whole input invalid.
            codec.decodeMethodCall(Utf8Codec.encodeString("{\"method\":\"a\"} x"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid JSON", e.getMessage());
        }
    }

    @Test
    public void envelopesDecodeToValuesOrErrors() throws Exception {
        assertEquals(5, codec.decodeEnvelope(codec.encodeResult(5)));
        assertNull(codec.decodeEnvelope(codec.encodeResult(null)));
        // An int array inside a map comes back as a JSON array inside a JSON object.
        assertEquals("{\"a\":[1]}", codec.decodeEnvelope(codec.encodeResult(Collections.singletonMap("a", new int[]{1}))).toString());
        try {
            codec.decodeEnvelope(codec.encodeErrorDetails("save", "failed", new JSONObject().put("k", 1)));
            fail();
        } catch (RemoteCallException e) {
            assertEquals("save", e.code);
            assertEquals("failed", e.getMessage());
            assertEquals(1, ((JSONObject) e.details).getInt("k"));
        }
        try {
            // A two-element array is valid JSON but not an envelope, and the error message quotes
            // it.
            codec.decodeEnvelope(Utf8Codec.encodeString(new JSONArray().put(1).put(2).toString()));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid envelope: [1,2]", e.getMessage());
        }
    }
}
