package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Preferences by key. A frozen instance refuses every change.
 */
public final class MutablePrefs {
    private final Map<PrefKey, Object> map;
    private final boolean frozen;

    public MutablePrefs(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    public MutablePrefs(Map<PrefKey, Object> map, boolean frozen) {
        this.map = map;
        this.frozen = frozen;
    }

    public void checkMutable() {
        if (frozen) {
            throw new IllegalStateException("Frozen preferences cannot be changed.");
        }
    }

    /**
     * Sets and byte arrays are copied, so later changes to the argument do not reach the stored
     * value.
     */
    public void set(PrefKey key, Object value) {
        checkMutable();
        if (value instanceof Set) {
            value = Collections.unmodifiableSet(new LinkedHashSet<>((Set) value));
        } else if (value instanceof byte[]) {
            value = Arrays.copyOf((byte[]) value, ((byte[]) value).length);
        }
        map.put(key, value);
    }

    public Map<PrefKey, Object> asMap() {
        return Collections.unmodifiableMap(map);
    }
}
