package unnamed;

/**
 * A key with its value, for filling preferences.
 */
public final class PrefEntry {
    public final PrefKey key;
    public final Object value;

    public PrefEntry(PrefKey key, Object value) {
        this.key = key;
        this.value = value;
    }
}
