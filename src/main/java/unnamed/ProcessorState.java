package unnamed;

public final class ProcessorState {
    public static final ProcessorState DEFAULT = new ProcessorState(0);
    public final long positionUs;

    public ProcessorState(long positionUs) {
        this.positionUs = positionUs;
    }
}
