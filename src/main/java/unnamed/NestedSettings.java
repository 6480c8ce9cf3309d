/*
 * An empty final class; PlaybackSettingsBuilder keeps one as a field.
 */
package unnamed;

public final class NestedSettings {
}
