package unnamed;

public final class SpliceDecoder extends Preconditions {
}
