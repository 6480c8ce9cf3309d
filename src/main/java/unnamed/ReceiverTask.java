package unnamed;

/**
 * Kind 2: tells the callback that audio is becoming noisy, only while the monitor is enabled.
 */
public final class ReceiverTask implements Runnable {
    public final int kind;
    public final NoisyAudioReceiver receiver;

    public ReceiverTask(int kind, NoisyAudioReceiver receiver) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.owner.active) {
            receiver.callback.onAudioBecomingNoisy();
        }
    }
}
