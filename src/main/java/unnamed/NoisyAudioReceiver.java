/*
 * Listens for the audio-becoming-noisy broadcast and hands its handling to a TaskQueue as a
 * ReceiverTask of kind 2. All other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NoisyAudioReceiver extends BroadcastReceiver {
    public final TaskQueue dispatcher;
    public final SpatialAudioOutput owner;
    public final ReceiverCallback callback;

    public NoisyAudioReceiver(SpatialAudioOutput owner, TaskQueue dispatcher, ReceiverCallback callback) {
        this.owner = owner;
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            ReceiverTask task = new ReceiverTask(2, this);
            // The work runs wherever dispatcher executes it, not inside onReceive.
            dispatcher.post(task);
        }
    }
}
