/*
 * A growable array list. append doubles the backing array, which starts with 4 slots, whenever it
 * is full. removeAt shifts the later values left and nulls the freed slot. count is public, and
 * ElementListIterator reads it for its bounds.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

/**
 * Values in slots 0 to count - 1; removing a value moves the later ones down.
 */
public final class ElementList {
    public int count;
    private Object[] values = new Object[4];

    public void append(Object value) {
        if (count == values.length) {
            values = Arrays.copyOf(values, count * 2);
        }
        values[count++] = value;
    }

    public Object valueAt(int index) {
        // Only the upper bound is checked here; a negative index fails on the array access
        // instead.
        if (index >= count) {
            throw new IndexOutOfBoundsException("index " + index + ", count " + count);
        }
        return values[index];
    }

    // The first slot holding an equal value, or -1.
    public int indexOfValue(Object value) {
        for (int i = 0; i < count; i++) {
            if (Objects.equals(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public Object removeAt(int index) {
        Object removed = valueAt(index);
        // Example: with count 5, removing index 1 copies slots 2 to 4 into 1 to 3, then nulls slot
        // 4, and count becomes 4.
        System.arraycopy(values, index + 1, values, index, count - index - 1);
        values[--count] = null;
        return removed;
    }

    public void clear() {
        // Only the used slots are nulled; the array keeps the size it has grown to.
        Arrays.fill(values, 0, count, null);
        count = 0;
    }

    public boolean isEmpty() {
        return count == 0;
    }
}
