/*
 * Immutable start and inclusive end indices; an end of start - 1 marks an empty range.
 */
package unnamed;

public final class IndexRange {
    public final int start;
    public final int endInclusive;

    public IndexRange(int start, int endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }
}
