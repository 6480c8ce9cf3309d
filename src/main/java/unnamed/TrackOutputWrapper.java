package unnamed;

/**
 * A text track's output, wrapped; ended is set once the output it belongs to is reset.
 */
public final class TrackOutputWrapper implements TrackOutput {
    public final TrackOutput delegate;
    public final SpatializerConfig config;
    public boolean ended;

    public TrackOutputWrapper(TrackOutput delegate, SpatializerConfig config) {
        this.delegate = delegate;
        this.config = config;
    }
}
