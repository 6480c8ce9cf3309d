package unnamed;

import java.nio.ByteBuffer;

/**
 * Receives the encoded messages sent to one channel and answers each through its reply.
 */
public interface MessageListener {
    void decodeReply(ByteBuffer message, ReplyCallback reply);
}
