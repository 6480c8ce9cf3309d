package unnamed;

/**
 * Returns its value, or ContinuationBase.SUSPENDED when it will resume the continuation later.
 */
public interface SuspendBlock {
    Object invoke(Resumable receiver, Resumable continuation);
}
