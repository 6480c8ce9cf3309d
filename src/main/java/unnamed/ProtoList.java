package unnamed;

import java.util.ArrayList;

/**
 * A repeated string field.
 */
public final class ProtoList extends ArrayList<String> {
    public ProtoList() {
    }

    public ProtoList(ProtoList other) {
        super(other);
    }
}
