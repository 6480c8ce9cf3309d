package unnamed;

/**
 * Base class of the shared executor and the metadata decoders, with the checks they use.
 */
public class Preconditions {
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * A failed result is the Throwable it failed with; that is thrown, anything else is a value.
     */
    public static void throwOnFailure(Object result) {
        if (result instanceof Throwable) {
            throw Preconditions.<RuntimeException>sneakyThrow((Throwable) result);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
