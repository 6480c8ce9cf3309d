/*
 * Parses a decimal long and answers null instead of throwing for null, malformed or out-of-range
 * text.
 */
package unnamed;

public final class LongParser {
    private LongParser() {
    }

    public static Long toLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
