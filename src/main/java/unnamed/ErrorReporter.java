/*
 * Turns a failure message into a thrown IllegalStateException.
 */
package unnamed;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    // Never returns normally.
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
