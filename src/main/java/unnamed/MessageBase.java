/*
 * Abstract message that writes itself to a MessageWriter and reports its size through a
 * SerializationSizer.
 */
package unnamed;

import java.io.IOException;

public abstract class MessageBase {
    protected int memoizedHashCode = 0;

    public MessageBase() {
    }

    public abstract void writeTo(MessageWriter output) throws IOException;

    public abstract int serializedSize(SerializationSizer sizer);
}
