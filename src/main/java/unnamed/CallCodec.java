package unnamed;

import java.nio.ByteBuffer;

/**
 * Encodes method calls and their answers (envelopes) for a channel.
 */
public interface CallCodec {
    ByteBuffer encodeMethodCall(MethodCall call);

    MethodCall decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeResult(Object result);

    ByteBuffer encodeError(String code, String message);

    ByteBuffer encodeErrorDetails(String code, String message, Object details);

    Object decodeEnvelope(ByteBuffer envelope);
}
