package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StreamUtils {
    private StreamUtils() {
    }

    // The stream can be walked once, as the iterator can.
    public static ElementStream fromIterator(Iterator iterator) {
        return () -> iterator;
    }

    public static List toList(ElementStream stream) {
        List list = new ArrayList();
        Iterator iterator = stream.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
