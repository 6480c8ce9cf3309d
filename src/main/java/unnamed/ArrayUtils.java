package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static String readText(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        int read;
        while ((read = reader.read(buffer)) >= 0) {
            text.append(buffer, 0, read);
        }
        return text.toString();
    }

    /**
     * The initial capacity of a hash map that holds size entries without growing.
     */
    public static int mapCapacity(int size) {
        if (size < 3) {
            return size + 1;
        }
        return size < (1 << 30) ? (int) (size / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    /**
     * Collection.toArray(T[]): a too-short array is replaced by a new one of the same type, and a
     * longer one gets null right after the last item.
     */
    public static Object[] toArray(Collection collection, Object[] array) {
        int size = collection.size();
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        Iterator iterator = collection.iterator();
        for (int i = 0; i < size; i++) {
            array[i] = iterator.next();
        }
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }
}
