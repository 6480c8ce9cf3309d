package unnamed;

import java.util.Collection;

public final class IterableUtils {
    private IterableUtils() {
    }

    // A size hint: the real size of a collection, else 10.
    public static int sizeOf(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
