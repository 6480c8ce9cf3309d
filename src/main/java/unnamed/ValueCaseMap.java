package unnamed;

public final class ValueCaseMap {
    /**
     * Indexed by Texts.ordinalOf: the branch of readPreferences that decodes each case.
     */
    public static final int[] ORDINALS = {1, 2, 4, 5, 6, 7, 3, 8, 9};

    private ValueCaseMap() {
    }
}
