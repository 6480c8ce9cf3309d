package unnamed;

/**
 * Where extracted tracks go. Callers supply the implementations.
 */
public interface AudioOutput {
    TrackOutput createTrackOutput(int id, int type);

    void setOutputFormat(AudioFormat format);

    void onReset();
}
