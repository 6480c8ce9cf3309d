package unnamed;

/**
 * A value made once, on first use, from its provider.
 */
public final class DownloadManagerProvider {
    private final Provider provider;
    private Object value;
    private boolean created;

    public DownloadManagerProvider(Provider provider) {
        this.provider = provider;
    }

    public synchronized Object getValue() {
        if (!created) {
            value = provider.create();
            created = true;
        }
        return value;
    }
}
