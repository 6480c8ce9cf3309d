package unnamed;

public interface ReceiverCallback {
    void onAudioBecomingNoisy();
}
