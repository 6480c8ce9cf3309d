/*
 * A logging callback that takes a format string and a variable list of arguments.
 */
package unnamed;

public interface DebugLog {
    void log(String format, Object... args);
}
