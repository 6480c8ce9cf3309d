/*
 * Exercises several media classes one at a time, without a real player. The tests cover an audio
 * processor chain, a broadcast-driven monitor, track output wrapping, spatializer change
 * callbacks, decoder choice by MIME type, Bundle serialization to parcel bytes and settings
 * equality. PassThrough is a minimal AudioProcessor used to drive BufferChain by hand. Each test
 * builds its own objects, and no state is shared between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPartsTest {
    /** Passes its input through; ended once end of stream was queued and the output was read. */
    static final class PassThrough implements AudioProcessor {
        /**
         * Holds at most one pending copy of the last input; it resets to EMPTY_BUFFER when read or
         * flushed.
         */
        ByteBuffer output = EMPTY_BUFFER;
        boolean inputEnded;
        /**
         * When negative, this value is returned in place of any duration, which makes
         * BufferChain.rebuild throw.
         */
        long duration = 0;

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public long getDurationAfterProcessorApplied(long durationUs) {
            return duration < 0 ? duration : durationUs;
        }

        @Override
        public void queueInput(ByteBuffer buffer) {
            if (buffer.hasRemaining()) {
                // Copies the remaining input into a fresh buffer, consuming the source, then flips
                // the copy for reading.
                output = ByteBuffer.allocate(buffer.remaining()).put(buffer);
                output.flip();
            }
        }

        @Override
        public void queueEndOfStream() {
            inputEnded = true;
        }

        @Override
        public ByteBuffer getOutput() {
            ByteBuffer result = output;
            output = EMPTY_BUFFER;
            return result;
        }

        @Override
        public boolean isEnded() {
            // Ended only after end of stream is queued and the caller has drained the output, so
            // unread data keeps the processor alive.
            return inputEnded && !output.hasRemaining();
        }

        @Override
        public void flush() {
            output = EMPTY_BUFFER;
            inputEnded = false;
        }
    }

    @Test
    public void chainPassesInputThroughAndEnds() {
        PassThrough first = new PassThrough();
        PassThrough second = new PassThrough();
        BufferChain chain = new BufferChain(new ProcessorList(first, second));
        // Rebuilt before use so that the chain picks up its processors.
        chain.rebuild();
        assertTrue(chain.isOperational());
        chain.processInput(ByteBuffer.wrap(new byte[]{1, 2, 3}));
        // After both processors, the last output buffer carries the three bytes; get(2) reads the
        // third byte, which is 3.
        ByteBuffer out = chain.outputBuffers[chain.lastIndex()];
        assertEquals(3, out.remaining());
        assertEquals(3, out.get(2));
        // Marks the output as consumed, since a processor's isEnded needs its output drained.
        out.position(3);
        // Queues end of stream on the first processor and flags the chain, so that the empty input
        // drives both processors to their ended state.
        first.queueEndOfStream();
        chain.ended = true;
        chain.processInput(AudioProcessor.EMPTY_BUFFER);
        assertTrue(chain.isEnded());
        // Equality follows the processors and their order: the same pair is equal, the reversed
        // pair is not.
        assertEquals(chain, new BufferChain(new ProcessorList(first, second)));
        assertNotEquals(chain, new BufferChain(new ProcessorList(second, first)));

        // The first processor now reports a negative duration, which rebuild rejects with
        // IllegalStateException.
        first.duration = -1;
        try {
            chain.rebuild();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void noisyBroadcastReachesTheCallbackOnlyWhileRegistered() {
        Context context = RuntimeEnvironment.getApplication();
        int[] calls = {0};
        SpatialAudioOutput monitor = new SpatialAudioOutput(context, Looper.getMainLooper(), Looper.getMainLooper(),
                () -> calls[0]++, new HandlerFactory());
        monitor.registerListener();
        // Each idle lets the main looper run the posted registration or broadcast delivery before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        monitor.unregisterListener();
        shadowOf(Looper.getMainLooper()).idle();
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, the second broadcast leaves the count at one.
        assertEquals(1, calls[0]);
    }

    @Test
    public void textTracksGetOneWrapperThatEndsOnReset() {
        ArrayList<Integer> created = new ArrayList<>();
        TrackOutput plain = new TrackOutput() {
        };
        AudioOutput target = new AudioOutput() {
            @Override
            public TrackOutput createTrackOutput(int id, int type) {
                created.add(id);
                return plain;
            }

            @Override
            public void setOutputFormat(AudioFormat format) {
            }

            @Override
            public void onReset() {
            }
        };
        SpatialAudioOutput output = new SpatialAudioOutput(target, new SpatializerConfig());
        // Type 3 tracks are wrapped, and asking again for the same id returns the same wrapper
        // without creating another target track.
        TrackOutputWrapper wrapper = (TrackOutputWrapper) output.createTrackOutput(1, 3);
        assertSame(wrapper, output.createTrackOutput(1, 3));
        assertSame(plain, wrapper.delegate);
        // The first reset does not end the wrapper; it ends only on the reset after that.
        output.onReset();
        assertFalse(wrapper.ended);
        // A type 1 track gets the target's own track output, unwrapped.
        assertSame(plain, output.createTrackOutput(2, 1));
        output.onReset();
        assertTrue(wrapper.ended);
        // Target tracks were created once for each id, 1 and 2.
        assertEquals(2, created.size());
    }

    @Test
    public void spatializerChangesReachTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        int[] changes = {0};
        // With the flag false, the monitor holds a platform Spatializer in target and its listener
        // adapter in outputs.
        SpatialAudioOutput watcher = new SpatialAudioOutput(context, () -> changes[0]++, false);
        android.media.Spatializer spatializer = (android.media.Spatializer) watcher.target;
        assertTrue(spatializer != null);
        ((SpatializerListenerAdapter) watcher.outputs).onSpatializerAvailableChanged(spatializer, true);
        // One availability change reaches the callback exactly once.
        assertEquals(1, changes[0]);
        // With the flag true, nothing is watched: active is false and target is null.
        SpatialAudioOutput off = new SpatialAudioOutput(context, () -> changes[0]++, true);
        assertFalse(off.active);
        assertEquals(null, off.target);
    }

    @Test
    public void decodersForTheFiveEmbeddedTypes() {
        FilePickerUtils factory = FilePickerUtils.JSON_CODEC;
        // The two table decoders differ only in kind: 0 for the first type and 1 for the second.
        assertEquals(0, ((TableDecoder) factory.createDecoder(new FormatInfo("application/vnd.dvb.ait"))).kind);
        assertEquals(1, ((TableDecoder) factory.createDecoder(new FormatInfo("application/x-emsg"))).kind);
        assertTrue(factory.createDecoder(new FormatInfo("application/x-icy")) instanceof StreamInfoDecoder);
        assertTrue(factory.createDecoder(new FormatInfo("application/id3")) instanceof TagDecoder);
        assertTrue(factory.createDecoder(new FormatInfo("application/x-scte35")) instanceof SpliceDecoder);
        assertTrue(factory.isEmbeddedMime(new FormatInfo("application/id3")));
        assertFalse(factory.isEmbeddedMime(new FormatInfo("video/mp4")));
        // Any other type makes createDecoder throw, with the type named in the message.
        try {
            factory.createDecoder(new FormatInfo("video/mp4"));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Attempted to create decoder for unsupported MIME type: video/mp4", e.getMessage());
        }
    }

    @Test
    public void bundlesComeBackOutOfTheBytes() {
        Bundle cue = new Bundle();
        cue.putString("text", "سلام");
        // Encodes a duration of 42 and two cues, a Bundle and a plain string, into raw parcel
        // bytes.
        byte[] bytes = FilePickerUtils.encodeBundles(42L, new ProcessorList(cue, "plain"));
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds after unmarshall; otherwise readBundle would start at the end of the data.
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        assertEquals(42L, bundle.getLong("d"));
        // The cues sit under "c" and the duration under "d". The string cue is wrapped in a Bundle
        // under key "0", and the non-Latin text survives intact.
        ArrayList<Bundle> items = bundle.getParcelableArrayList("c");
        assertEquals("سلام", items.get(0).getString("text"));
        assertEquals("plain", items.get(1).getString("0"));
    }

    @Test
    public void playbackSettingsRoundTrip() {
        PlaybackSettingsBuilder builder = new PlaybackSettingsBuilder();
        builder.flagB = true;
        builder.intValueC = 3;
        builder.intValueF = 6;
        builder.nestedSettings = new NestedSettings();
        PlaybackSettings settings = new PlaybackSettings(builder);
        // A builder taken from the settings produces equal settings with the same hash code.
        PlaybackSettings copy = new PlaybackSettings(settings.toBuilder());
        assertEquals(settings, copy);
        assertEquals(settings.hashCode(), copy.hashCode());
        PlaybackSettingsBuilder changed = settings.toBuilder();
        changed.flagD = true;
        // Changing one flag is enough to break equality.
        assertNotEquals(settings, new PlaybackSettings(changed));
    }
}
