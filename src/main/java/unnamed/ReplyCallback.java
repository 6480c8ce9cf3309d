package unnamed;

import java.nio.ByteBuffer;

public interface ReplyCallback {
    // A null reply means the call was not implemented.
    void reply(ByteBuffer reply);
}
