/*
 * Three constructors fill the same four untyped fields with different objects, and each method
 * casts them back to the type it expects, so a method works only on an instance built by the
 * matching constructor. Built from another AudioOutput and a SpatializerConfig, it forwards track
 * creation, format and reset to that output and keeps one TrackOutputWrapper per id for type 3
 * tracks. Built from a Context, it holds the system Spatializer and listens for state changes.
 * active is set by track creation and toggled by registration.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.Objects;

public final class SpatialAudioOutput implements AudioOutput {
    public final Object target;
    public final Object outputs;
    public final Object handler;
    public boolean active;

    public SpatialAudioOutput(Context context, Looper playbackLooper, Looper listenerLooper, defaultAudioSinkUseSpatializer callback, HandlerFactory handlerFactory) {
        this.target = context.getApplicationContext();
        this.outputs = handlerFactory.createHandler(playbackLooper, null);
        this.handler = new NoisyAudioReceiver(this, handlerFactory.createHandler(listenerLooper, null), callback);
    }

    public SpatialAudioOutput(AudioOutput output, SpatializerConfig config) {
        this.target = output;
        this.handler = config;
        this.outputs = new SparseArray();
    }

    public SpatialAudioOutput(Context context, SpatializerSettings settings, Boolean value) {
        AudioManager audioManager = context == null ? null : AudioUtils.getAudioManager(context);
        // With no context, no AudioManager, or value set to true, every field stays null and
        // active stays false.
        if (audioManager == null || (value != null && value.booleanValue())) {
            this.target = null;
            this.active = false;
            this.handler = null;
            this.outputs = null;
            return;
        }

        Spatializer spatializer = audioManager.getSpatializer();
        this.target = spatializer;
        // active is true whenever the device reports any immersive audio level.
        this.active = spatializer.getImmersiveAudioLevel() != Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE;

        SpatializerListenerAdapter listenerAdapter = new SpatializerListenerAdapter(settings);
        this.outputs = listenerAdapter;
        // This constructor must run on a thread with a Looper, or requireNonNull throws; state
        // changes are posted to that thread.
        Handler looperHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
        this.handler = looperHandler;

        HandlerPoster handlerPoster = new HandlerPoster(0, looperHandler);
        spatializer.addOnSpatializerStateChangedListener(
                handlerPoster,
                listenerAdapter
        );
    }

    @Override
    public TrackOutput createTrackOutput(int id, int type) {
        SparseArray<TrackOutputWrapper> outputs = (SparseArray<TrackOutputWrapper>) this.outputs;
        AudioOutput target = (AudioOutput) this.target;

        // only type 3 tracks are wrapped; any other type marks the output active
        if (type != 3) {
            this.active = true;
            return target.createTrackOutput(id, type);
        }

        // Wrappers are cached by id, so repeated calls for the same id return the same wrapper.
        TrackOutputWrapper existing = outputs.get(id);
        if (existing != null) {
            return existing;
        }

        TrackOutputWrapper wrapper = new TrackOutputWrapper(
                target.createTrackOutput(id, type),
                (SpatializerConfig) this.handler
        );
        outputs.put(id, wrapper);
        return wrapper;
    }

    @Override
    public void setOutputFormat(AudioFormat format) {
        ((AudioOutput) this.target).setOutputFormat(format);
    }

    @Override
    public void onReset() {
        SparseArray<TrackOutputWrapper> outputs = (SparseArray<TrackOutputWrapper>) this.outputs;
        ((AudioOutput) this.target).onReset();

        // Reset always reaches the wrapped output, but wrappers are marked ended only while
        // active.
        if (!this.active) return;

        for (int i = 0; i < outputs.size(); i++) {
            outputs.valueAt(i).ended = true;
        }
    }

    /**
     * Registers the becoming-noisy receiver on the background queue; the callback runs while
     * active stays set.
     */
    public void registerListener() {
        // The flag makes repeated calls no-ops; it is set right after the task is posted.
        if (this.active) return;

        ((TaskQueue) this.outputs).post(new UnregisterTask(0, this));
        this.active = true;
    }

    public void unregisterListener() {
        if (!this.active) return;

        // Mirrors registerListener with task kind 1, and does nothing when not active.
        UnregisterTask task = new UnregisterTask(1, this);
        ((TaskQueue) this.outputs).post(task);
        this.active = false;
    }
}
