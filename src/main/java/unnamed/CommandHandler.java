/*
 * Handles one MethodCall and answers it through the given CommandResult.
 */
package unnamed;

public interface CommandHandler {
    void handleMessage(MethodCall call, CommandResult result);
}
