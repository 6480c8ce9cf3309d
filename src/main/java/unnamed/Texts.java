package unnamed;

public final class Texts {
    private Texts() {
    }

    /**
     * Maps a preference value's case number to the position of that case in declaration order:
     * boolean, float, integer, long, string, string set, double, bytes, then "not set" (case 0).
     */
    public static int ordinalOf(int valueCase) {
        return valueCase == 0 ? 8 : valueCase - 1;
    }
}
