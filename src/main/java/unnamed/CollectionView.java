package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

// kind 0 is a read-only view over an Object[]; any other kind views the values of an ElementList
public final class CollectionView implements Collection {
    public final int kind;
    public final Object collection;

    public CollectionView(int i, Object obj) {
        this.kind = i;
        this.collection = obj;
    }

    @Override // java.util.Collection
    public final boolean add(Object obj) {
        // Every kind rejects adding; only kind 0 puts the read-only reason in the message.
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
        // Only the ElementList kind can be cleared, and clearing empties the backing ElementList
        // itself.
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
        boolean z;
        switch (this.kind) {
            case 0:
                Object[] objArr = (Object[]) this.collection;
                // Null is matched by identity, because calling equals on it would throw; any other
                // target uses its own equals against each slot, and slots may be null.
                if (obj == null) {
                    int length = objArr.length;
                    z = false;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            if (objArr[i] == null) {
                                z = true;
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    int length2 = objArr.length;
                    z = false;
                    int i2 = 0;
                    while (true) {
                        if (i2 < length2) {
                            if (obj.equals(objArr[i2])) {
                                z = true;
                                break;
                            } else {
                                i2++;
                            }
                        } else {
                            break;
                        }
                    }
                }
                return z;
            default:
                // Membership is decided by the list's values.
                return ((ElementList) this.collection).indexOfValue(obj) >= 0;
        }
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection collection) {
        boolean z;
        switch (this.kind) {
            case 0:
                // A null argument throws NullPointerException. An empty argument is contained
                // trivially.
                Objects.requireNonNull(collection);
                if (!collection.isEmpty()) {
                    Iterator iterator = collection.iterator();
                    do {
                        if (iterator.hasNext()) {
                        } else {
                            return true;
                        }
                    } while (contains(iterator.next()));
                    return false;
                }
                return true;
            default:
                // An empty argument leaves z true.
                z = true;
                Iterator others = collection.iterator();
                while (others.hasNext()) {
                    if (!contains(others.next())) {
                        z = false;
                        break;
                    }
                }
                return z;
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
                // Only the first slot holding the value is removed. When the value is absent,
                // nothing changes and the result is false.
                int index = elementList.indexOfValue(obj);
                boolean z = false;
                if (index >= 0) {
                    elementList.removeAt(index);
                    z = true;
                }
                return z;
        }
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                ElementList elementList = (ElementList) this.collection;
                int i = elementList.count;
                boolean z = false;
                // removeAt shifts later values down one place, so the index steps back and the
                // bound shrinks, and the same slot is checked again. With count 4 and a hit at 1,
                // the next check is index 1 again, against a bound of 3.
                for (int i2 = 0; i2 < i; i2++) {
                    if (collection.contains(elementList.valueAt(i2))) {
                        elementList.removeAt(i2);
                        i2--;
                        i--;
                        z = true;
                    }
                }
                return z;
        }
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                ElementList elementList = (ElementList) this.collection;
                int i = elementList.count;
                boolean z = false;
                // This is the same shrinking walk as removeAll, but it removes the values the
                // argument lacks.
                for (int i2 = 0; i2 < i; i2++) {
                    if (!collection.contains(elementList.valueAt(i2))) {
                        elementList.removeAt(i2);
                        i2--;
                        i--;
                        z = true;
                    }
                }
                return z;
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
    public final Object[] toArray(Object[] objArr) {
        switch (this.kind) {
            case 0:
                // A null argument throws NullPointerException before anything is copied.
                Objects.requireNonNull(objArr);
                return ArrayUtils.toArray(this, objArr);
            default:
                ElementList elementList = (ElementList) this.collection;
                int i = elementList.count;
                // A too-short array is replaced by a new one with the same component type and
                // length count, so callers must use the returned array.
                if (objArr.length < i) {
                    objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
                }
                for (int i2 = 0; i2 < i; i2++) {
                    objArr[i2] = elementList.valueAt(i2);
                }
                // A longer array gets null right after the last value, marking where the values
                // end; slots past that are left as they were.
                if (objArr.length > i) {
                    objArr[i] = null;
                }
                return objArr;
        }
    }

    @Override // java.util.Collection
    public final Object[] toArray() {
        switch (this.kind) {
            case 0:
                Object[] objArr = (Object[]) this.collection;
                // The result is always a new Object[], so writes to it never reach the view. A
                // subtype array such as String[] is copied into Object[], so the result can then
                // hold any Object without ArrayStoreException.
                if (objArr.getClass().equals(Object[].class)) {
                    return objArr.clone();
                }
                Object[] copyOf = Arrays.copyOf(objArr, objArr.length, Object[].class);
                return copyOf;
            default:
                ElementList elementList = (ElementList) this.collection;
                int i = elementList.count;
                Object[] objArr2 = new Object[i];
                for (int i2 = 0; i2 < i; i2++) {
                    objArr2[i2] = elementList.valueAt(i2);
                }
                return objArr2;
        }
    }
}
