/*
 * Unchecked exception with no message, fields or constructor of its own.
 */
package unnamed;

public final class UnexpectedCaseException extends RuntimeException {
}
