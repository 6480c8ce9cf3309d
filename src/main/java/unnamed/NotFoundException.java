package unnamed;

/**
 * The server answered 404 or 410: what the task asked for is gone.
 */
public final class NotFoundException extends Exception {
    public NotFoundException() {
        super("مورد درخواستی پیدا نشد");
    }
}
