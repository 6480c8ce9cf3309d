package org.mivanix.subtitle_generator_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;

import unnamed.AndroidKeyStoreStandIn;
import unnamed.FilePickerUtils;
import unnamed.MethodCall;
import unnamed.RemoteCallException;
import unnamed.Utf8Codec;

/**
 * Launches MainActivity as Android would and sends channel calls through the engine stand-in,
 * encoded with the app's codec.
 */
public abstract class AppTestBase {
    static final String CHANNEL = "org.mivanix.subtitle_generator_app/";
    static final FilePickerUtils CODEC = FilePickerUtils.JSON_CODEC;
    protected MainActivity activity;

    @Before
    public void launch() {
        AndroidKeyStoreStandIn.register();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A reply that may come later; get() waits for it, running the main looper. */
    protected static final class Reply {
        ByteBuffer value;
        boolean replied;

        String get() {
            for (int i = 0; i < 500 && !replied; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!replied) {
                    pause(10);
                }
            }
            if (!replied) {
                throw new AssertionError("no reply");
            }
            return value == null ? null : Utf8Codec.decodeString(value);
        }

        Object decoded() {
            String raw = get();
            return raw == null ? null : CODEC.decodeEnvelope(Utf8Codec.encodeString(raw));
        }
    }

    protected Reply sendAsync(String channel, String method, Object args) {
        Reply reply = new Reply();
        activity.send(CHANNEL + channel, CODEC.encodeMethodCall(new MethodCall(method, args)), r -> {
            reply.value = r;
            reply.replied = true;
        });
        return reply;
    }

    /** Sends a call and returns the raw reply (null for notImplemented). */
    protected String sendRaw(String channel, String method, Object args) {
        return sendAsync(channel, method, args).get();
    }

    /** Sends a call and decodes the answer's envelope; an error answer throws RemoteCallException. */
    protected Object send(String channel, String method, Object args) {
        return sendAsync(channel, method, args).decoded();
    }

    /** The code of the error that the call answers. */
    protected String errorOf(String channel, String method, Object args) {
        try {
            send(channel, method, args);
        } catch (RemoteCallException e) {
            return e.code;
        }
        throw new AssertionError("no error");
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
