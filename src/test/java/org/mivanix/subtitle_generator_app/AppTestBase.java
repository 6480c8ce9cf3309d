package org.mivanix.subtitle_generator_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.robolectric.Robolectric;

import unnamed.AndroidKeyStoreStandIn;
import unnamed.FilePickerUtils;
import unnamed.MethodCall;
import unnamed.Utf8Codec;

/**
 * Launches MainActivity as Android would and sends channel calls through the engine stand-in,
 * encoded with the app's codec.
 */
public abstract class AppTestBase {
    static final String CHANNEL = "org.mivanix.subtitle_generator_app/";
    static final FilePickerUtils CODEC = FilePickerUtils.BRAND_0;
    protected MainActivity activity;

    @Before
    public void launch() {
        AndroidKeyStoreStandIn.register();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call and returns the raw reply (null for notImplemented), once it has arrived. */
    protected String sendRaw(String channel, String method, Object args) {
        AtomicReference<ByteBuffer> reply = new AtomicReference<>();
        boolean[] replied = {false};
        activity.send(CHANNEL + channel, CODEC.encodeMethodCall(new MethodCall(method, args)), r -> {
            reply.set(r);
            replied[0] = true;
        });
        for (int i = 0; i < 500 && !replied[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!replied[0]) {
                pause(10);
            }
        }
        if (!replied[0]) {
            throw new AssertionError("no reply");
        }
        return reply.get() == null ? null : Utf8Codec.decodeString(reply.get());
    }

    /** Sends a call and decodes the answer's envelope; an error answer throws RemoteCallException. */
    protected Object send(String channel, String method, Object args) {
        String raw = sendRaw(channel, method, args);
        return raw == null ? null : CODEC.decodeEnvelope(Utf8Codec.encodeString(raw));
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
