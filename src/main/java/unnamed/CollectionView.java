/*
 * Adapts two kinds of backing store to java.util.Collection, switching on kind in every method.
 * For kind 0, every mutating method throws and the queries scan the array directly. For other
 * kinds the view is live: reads go through the ElementList's count, valueAt and indexOfValue, and
 * clear, remove, removeAll and retainAll change the list itself. add and addAll throw for both
 * kinds.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

// kind 0 is a read-only view over an Object[]; any other kind views the values of an ElementList
public final class CollectionView implements Collection {
    /**
     * Every method tests only for 0, so any other value means the backing store is an ElementList.
     */
    public final int kind;
    /**
     * Cast on each call to Object[] or ElementList according to kind; a mismatch surfaces as
     * ClassCastException at the first call.
     */
    public final Object collection;

    public CollectionView(int kind, Object collection) {
        this.kind = kind;
        this.collection = collection;
    }

    @Override // java.util.Collection
    public final boolean add(Object obj) {
        // Both branches throw, so the view never grows; only the kind-0 exception carries a
        // message.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final void clear() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                ((ElementList) this.collection).clear();
                return;
        }
    }

    @Override // java.util.Collection
    public final boolean contains(Object obj) {
        boolean found;
        switch (this.kind) {
            case 0:
                Object[] array = (Object[]) this.collection;
                // null is matched by identity and any other value with obj.equals, so a null
                // argument never needs an equals call. For example, [a, null] with contains(null)
                // finds the match at index 1.
                if (obj == null) {
                    int length = array.length;
                    found = false;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            if (array[i] == null) {
                                found = true;
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    int length = array.length;
                    found = false;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            if (obj.equals(array[i])) {
                                found = true;
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                }
                return found;
            default:
                // Membership means indexOfValue returns a non-negative index.
                return ((ElementList) this.collection).indexOfValue(obj) >= 0;
        }
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection collection) {
        boolean all;
        switch (this.kind) {
            case 0:
                // Kind 0 rejects a null argument up front; the other branch fails only when it
                // calls iterator() on it.
                Objects.requireNonNull(collection);
                if (!collection.isEmpty()) {
                    Iterator iterator = collection.iterator();
                    do {
                        // The do-while ends in one of two ways: exhausting the iterator returns
                        // true, and the first element that contains rejects returns false. For
                        // example, {x, y} with y absent returns false after checking y.
                        if (!iterator.hasNext()) {
                            return true;
                        }
                    } while (contains(iterator.next()));
                    return false;
                }
                return true;
            default:
                // An empty argument leaves all true.
                all = true;
                Iterator others = collection.iterator();
                while (others.hasNext()) {
                    if (!contains(others.next())) {
                        all = false;
                        break;
                    }
                }
                return all;
        }
    }

    @Override // java.util.Collection
    public final boolean isEmpty() {
        switch (this.kind) {
            case 0:
                if (((Object[]) this.collection).length == 0) {
                    return true;
                }
                return false;
            default:
                return ((ElementList) this.collection).isEmpty();
        }
    }

    @Override // java.util.Collection
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                Object[] array = (Object[]) this.collection;
                return new ArrayIterator(1, array);
            default:
                return new ElementListIterator((ElementList) this.collection, 1);
        }
    }

    @Override // java.util.Collection
    public final boolean remove(Object obj) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                ElementList elementList = (ElementList) this.collection;
                // Only the first matching value is removed; the method returns false when nothing
                // matches.
                int index = elementList.indexOfValue(obj);
                boolean removed = false;
                if (index >= 0) {
                    elementList.removeAt(index);
                    removed = true;
                }
                return removed;
        }
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                ElementList elementList = (ElementList) this.collection;
                // count is read once and then kept in step with the removals by hand.
                int count = elementList.count;
                boolean changed = false;
                for (int i = 0; i < count; i++) {
                    if (collection.contains(elementList.valueAt(i))) {
                        // After a removal the same index is examined again and the bound shrinks.
                        // For example, with values [a, b, c] and argument {a, b}, i=0 removes a,
                        // then index 0 is checked again with count 2.
                        elementList.removeAt(i);
                        i--;
                        count--;
                        changed = true;
                    }
                }
                return changed;
        }
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                ElementList elementList = (ElementList) this.collection;
                int count = elementList.count;
                boolean changed = false;
                for (int i = 0; i < count; i++) {
                    // Uses the same loop as removeAll with the test inverted, so values the
                    // argument does not contain are removed.
                    if (!collection.contains(elementList.valueAt(i))) {
                        elementList.removeAt(i);
                        i--;
                        count--;
                        changed = true;
                    }
                }
                return changed;
        }
    }

    @Override // java.util.Collection
    public final int size() {
        switch (this.kind) {
            case 0:
                return ((Object[]) this.collection).length;
            default:
                return ((ElementList) this.collection).count;
        }
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] array) {
        switch (this.kind) {
            case 0:
                Objects.requireNonNull(array);
                return ArrayUtils.toArray(this, array);
            default:
                ElementList elementList = (ElementList) this.collection;
                int count = elementList.count;
                // A too-short array is replaced by a new one of the same component type, exactly
                // count long, so callers must use the returned array.
                if (array.length < count) {
                    array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
                }
                for (int i = 0; i < count; i++) {
                    array[i] = elementList.valueAt(i);
                }
                if (array.length > count) {
                    // A longer array gets null just past the last value. For example, count 2 in a
                    // length-5 array sets index 2 and leaves indexes 3 and 4 as they were.
                    array[count] = null;
                }
                return array;
        }
    }

    @Override // java.util.Collection
    public final Object[] toArray() {
        switch (this.kind) {
            case 0:
                Object[] array = (Object[]) this.collection;
                // The result is always a new Object[], so writes to it never reach the view. A
                // subtype array such as String[] is copied into Object[], so the result can then
                // hold any Object without ArrayStoreException.
                if (array.getClass().equals(Object[].class)) {
                    return array.clone();
                }
                return Arrays.copyOf(array, array.length, Object[].class);
            default:
                ElementList elementList = (ElementList) this.collection;
                int count = elementList.count;
                // This branch always allocates a new Object[] of exactly count entries.
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    values[i] = elementList.valueAt(i);
                }
                return values;
        }
    }
}
