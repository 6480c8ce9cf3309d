/*
 * Two-step continuation that runs block with receiver on its first resume, then returns the value
 * passed in on its second resume. state counts the resumes: 0, then 1, then 2.
 */
package unnamed;

public final class SuspendStep extends ContinuationBase {
    public final SuspendBlock block;
    public final Resumable receiver;
    public int state;

    public SuspendStep(Resumable completion, Resumable receiver, SuspendBlock block) {
        super(completion);
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.state) {
            case 0:
                // state is advanced before invoking block, so a resume that arrives while or after
                // block runs takes the next case.
                this.state = 1;
                Preconditions.throwOnFailure(result);
                // The value block returns is handed straight back. If block suspends, the later
                // resume arrives in case 1.
                return this.block.invoke(this.receiver, this);
            case 1:
                this.state = 2;
                Preconditions.throwOnFailure(result);
                return result;
            default:
                // A third resume, in state 2, is reported as an error.
                ErrorReporter.fail("This coroutine had already completed");
                return null;
        }
    }
}
