package unnamed;

import java.util.Iterator;

/**
 * A lazy sequence of elements.
 */
public interface ElementStream {
    Iterator iterator();
}
