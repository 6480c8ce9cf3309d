/*
 * Stores one frame predicate, set once at construction and never changed.
 */
package unnamed;

public final class TagDecoder extends Preconditions {
    public final Object framePredicate;

    public TagDecoder(Object framePredicate) {
        this.framePredicate = framePredicate;
    }
}
