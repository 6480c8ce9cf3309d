/*
 * Wraps a new Handler, bound to the given Looper and callback, in a TaskQueue.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class HandlerFactory {
    public TaskQueue createHandler(Looper looper, Handler.Callback callback) {
        return new TaskQueue(new Handler(looper, callback));
    }
}
