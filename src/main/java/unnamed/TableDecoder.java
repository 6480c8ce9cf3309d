package unnamed;

/**
 * Kind 0 decodes application information tables, kind 1 event messages.
 */
public final class TableDecoder extends Preconditions {
    public final int kind;

    public TableDecoder(int kind) {
        this.kind = kind;
    }
}
