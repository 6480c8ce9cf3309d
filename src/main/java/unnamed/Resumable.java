package unnamed;

/**
 * Something that waits for a result; a failed result is the Throwable it failed with.
 */
public interface Resumable {
    void resumeWith(Object result);
}
