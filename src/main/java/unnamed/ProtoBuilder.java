package unnamed;

import java.util.function.UnaryOperator;

/**
 * Builds one message in place. Once built, the next change works on a copy, so a built message
 * never changes.
 */
public final class ProtoBuilder {
    public MessageBase instance;
    private final UnaryOperator<MessageBase> copier;
    private boolean built;

    public ProtoBuilder(MessageBase instance, UnaryOperator<MessageBase> copier) {
        this.instance = instance;
        this.copier = copier;
    }

    public void copyOnWrite() {
        if (built) {
            instance = copier.apply(instance);
            built = false;
        }
    }

    public MessageBase build() {
        built = true;
        return instance;
    }
}
