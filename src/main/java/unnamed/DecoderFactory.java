/*
 * For a FormatInfo, answers isEmbeddedMime and creates a decoder typed as Preconditions.
 */
package unnamed;

public interface DecoderFactory {
    boolean isEmbeddedMime(FormatInfo format);

    Preconditions createDecoder(FormatInfo format);
}
