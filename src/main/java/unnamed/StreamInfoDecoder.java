package unnamed;

public final class StreamInfoDecoder extends Preconditions {
}
