package unnamed;

/**
 * The answer to one method call. Exactly one of the three methods should be called.
 */
public interface CommandResult extends ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();

    // Completing is the same as a success.
    @Override
    default void complete(Object result) {
        success(result);
    }
}
