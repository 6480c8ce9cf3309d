/*
 * An empty format type, passed to AudioOutput.setOutputFormat; it carries no fields.
 */
package unnamed;

public final class AudioFormat {
}
