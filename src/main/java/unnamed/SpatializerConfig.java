package unnamed;

public final class SpatializerConfig {
}
