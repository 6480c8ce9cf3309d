package unnamed;

import java.util.Iterator;

public final class RangeSequence implements Iterable {
    public final ElementStream ranges;

    public RangeSequence(ElementStream ranges) {
        this.ranges = ranges;
    }

    @Override
    public Iterator iterator() {
        return new RangeIterator(ranges.iterator());
    }
}
