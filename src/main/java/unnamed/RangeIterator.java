package unnamed;

import java.util.Iterator;

public final class RangeIterator implements Iterator {
    public final Iterator ranges;

    public RangeIterator(Iterator ranges) {
        this.ranges = ranges;
    }

    @Override
    public boolean hasNext() {
        return ranges.hasNext();
    }

    @Override
    public Object next() {
        return ranges.next();
    }
}
