package unnamed;

import java.util.AbstractList;

/**
 * An unchangeable list; equal when the items are equal in order.
 */
public final class ProcessorList extends AbstractList<Object> {
    private final Object[] items;

    public ProcessorList(Object... items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
