/*
 * An immutable holder of a MIME type string, read by DecoderFactory.
 */
package unnamed;

public final class FormatInfo {
    public final String mimeType;

    public FormatInfo(String mimeType) {
        this.mimeType = mimeType;
    }
}
