/*
 * Iterates an array in index order. The index starts at zero and moves only in next. The kind
 * field is stored but never read.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Kind 1 walks an array from the first slot to the last.
 */
public final class ArrayIterator implements Iterator {
    public final int kind;
    public final Object[] array;
    private int index;

    public ArrayIterator(int kind, Object[] array) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public Object next() {
        // Reading past the end throws NoSuchElementException, as the Iterator contract requires.
        if (index >= array.length) {
            throw new NoSuchElementException();
        }
        return array[index++];
    }
}
