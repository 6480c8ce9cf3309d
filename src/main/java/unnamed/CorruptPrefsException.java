package unnamed;

import java.io.IOException;

/**
 * The preferences file cannot be read.
 */
public final class CorruptPrefsException extends IOException {
    public CorruptPrefsException(String message, Throwable cause) {
        super(message, cause);
    }
}
