/*
 * Takes a picker's answer, either a success value or an error.
 */
package unnamed;

public interface PickerResult {
    void success(Object result);

    void error(String code, String message, Object details);
}
