/*
 * Registers or unregisters, as a Runnable, the NoisyAudioReceiver held by a SpatialAudioOutput,
 * against that output's context.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Kind 0 registers the monitor's becoming-noisy receiver; kind 1 unregisters it.
 */
public final class UnregisterTask implements Runnable {
    public final int kind;
    public final SpatialAudioOutput output;

    public UnregisterTask(int kind, SpatialAudioOutput output) {
        this.kind = kind;
        this.output = output;
    }

    @Override
    public void run() {
        // Both casts require output.target to be a Context and output.handler a
        // NoisyAudioReceiver, or they throw ClassCastException.
        Context context = (Context) output.target;
        NoisyAudioReceiver receiver = (NoisyAudioReceiver) output.handler;
        // Any kind other than 1 registers, not just 0.
        if (kind == 1) {
            context.unregisterReceiver(receiver);
        } else {
            context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }
}
