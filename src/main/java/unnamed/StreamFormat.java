package unnamed;

public final class StreamFormat {
    public static final StreamFormat NOT_SET = new StreamFormat();

    private StreamFormat() {
    }
}
