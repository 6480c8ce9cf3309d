/*
 * The contract for one audio step: buffers go in through queueInput, results come out through
 * getOutput, and the end of stream and duration changes are reported.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One step of a BufferChain. Callers supply the implementations.
 */
public interface AudioProcessor {
    /**
     * A shared zero-capacity direct buffer in native byte order.
     */
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    boolean isActive();

    long getDurationAfterProcessorApplied(long durationUs);

    void queueInput(ByteBuffer buffer);

    void queueEndOfStream();

    ByteBuffer getOutput();

    boolean isEnded();

    void flush();
}
