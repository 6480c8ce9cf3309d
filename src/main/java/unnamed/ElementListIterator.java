/*
 * Walks an ElementList by index and reads its live count on each call, so values appended during
 * iteration are seen. canRemove allows one remove per next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Kind 1 walks an ElementList's values; remove takes out the value last returned.
 */
public final class ElementListIterator implements Iterator {
    public final ElementList list;
    public final int kind;
    private int index;
    private boolean canRemove;

    public ElementListIterator(ElementList list, int kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return index < list.count;
    }

    @Override
    public Object next() {
        if (index >= list.count) {
            throw new NoSuchElementException();
        }
        canRemove = true;
        return list.valueAt(index++);
    }

    @Override
    public void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        canRemove = false;
        // Stepping back keeps the walk in step: after next returns slot 2, index is 3, so remove
        // deletes slot 2 and the next call returns the value that slid into it.
        list.removeAt(--index);
    }
}
