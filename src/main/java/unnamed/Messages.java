package unnamed;

public final class Messages {
    private Messages() {
    }

    // Example: (500, "failed (", ")") gives "failed (500)".
    public static String format(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
