package unnamed;

/**
 * An error envelope [code, message, details] from the other side of a channel.
 */
public final class RemoteCallException extends RuntimeException {
    public final String code;
    public final Object details;

    public RemoteCallException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
