package unnamed;

/**
 * A step of a suspended computation. Resuming runs invokeSuspend; unless that suspends, its
 * outcome, or the Throwable it threw, goes to the completion.
 */
public abstract class ContinuationBase implements Resumable {
    public static final Object SUSPENDED = new Object();
    public final Resumable completion;

    public ContinuationBase(Resumable completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            if (outcome == SUSPENDED) {
                return;
            }
        } catch (Throwable thrown) {
            outcome = thrown;
        }
        completion.resumeWith(outcome);
    }
}
