package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ListUtils {
    private ListUtils() {
    }

    // The first count items, as a new list.
    public static List take(int count, List list) {
        return new ArrayList(list.subList(0, Math.min(count, list.size())));
    }

    // Keeps the first occurrence of each item, in order.
    public static Set toSet(Collection items) {
        return new LinkedHashSet(items);
    }
}
