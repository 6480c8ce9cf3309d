package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BufferChain {
    public final ProcessorList processors;
    public final ArrayList activeProcessors;
    public ByteBuffer[] outputBuffers;
    public boolean ended;

    public BufferChain(ProcessorList processors) {
        this.processors = processors;
        this.activeProcessors = new ArrayList();
        this.outputBuffers = new ByteBuffer[0];
        StreamFormat unsetFormat = StreamFormat.NOT_SET;
        this.ended = false;
    }

    /**
     * Every processor is flushed, but only the active ones are kept, in list order. Each keeps the
     * output buffer it returns right after its flush.
     */
    public final void rebuild() {
        ProcessorState state = ProcessorState.DEFAULT;
        ArrayList list = this.activeProcessors;
        list.clear();
        this.ended = false;
        long positionUs = state.positionUs;
        int i = 0;
        while (true) {
            ProcessorList processors = this.processors;
            if (i >= processors.size()) {
                break;
            }
            AudioProcessor audioProcessor = (AudioProcessor) processors.get(i);
            new ProcessorState(positionUs);
            audioProcessor.flush();
            if (audioProcessor.isActive()) {
                long processedUs = audioProcessor.getDurationAfterProcessorApplied(positionUs);
                // A negative duration from a processor makes checkState throw.
                Preconditions.checkState(processedUs >= 0);
                positionUs = processedUs;
                list.add(audioProcessor);
            }
            i++;
        }
        this.outputBuffers = new ByteBuffer[list.size()];
        for (int i2 = 0; i2 <= lastIndex(); i2++) {
            this.outputBuffers[i2] = ((AudioProcessor) list.get(i2)).getOutput();
        }
    }

    public final int lastIndex() {
        // This returns -1 when no processor is active, so the loops over outputBuffers run zero
        // times.
        return this.outputBuffers.length - 1;
    }

    public final boolean isEnded() {
        // The chain is ended only once ended is set, the last processor has ended and its output
        // has been fully read.
        if (!this.ended) {
            return false;
        }
        ArrayList list = this.activeProcessors;
        return ((AudioProcessor) list.get(lastIndex())).isEnded() && !this.outputBuffers[lastIndex()].hasRemaining();
    }

    public final boolean isOperational() {
        return !this.activeProcessors.isEmpty();
    }

    // pushes data through the chain until no processor consumes or produces anything more
    public final void processInput(ByteBuffer byteBuffer) {
        ByteBuffer byteBuffer2;
        boolean z = true;
        while (z) {
            z = false;
            // Processor i reads the output of processor i-1. The first reads the caller's buffer,
            // or the empty buffer once that is drained.
            for (int i = 0; i <= lastIndex(); i++) {
                // A processor gets more input only after its own output has been drained, so
                // unread output is never replaced.
                if (!this.outputBuffers[i].hasRemaining()) {
                    ArrayList list = this.activeProcessors;
                    AudioProcessor audioProcessor = (AudioProcessor) list.get(i);
                    if (audioProcessor.isEnded()) {
                        // End of stream passes to the next processor only once an ended
                        // processor's output is drained.
                        if (!this.outputBuffers[i].hasRemaining() && i < lastIndex()) {
                            ((AudioProcessor) list.get(i + 1)).queueEndOfStream();
                        }
                    } else {
                        if (i > 0) {
                            byteBuffer2 = this.outputBuffers[i - 1];
                        } else if (byteBuffer.hasRemaining()) {
                            byteBuffer2 = byteBuffer;
                        } else {
                            byteBuffer2 = AudioProcessor.EMPTY_BUFFER;
                        }
                        long remaining = byteBuffer2.remaining();
                        audioProcessor.queueInput(byteBuffer2);
                        this.outputBuffers[i] = audioProcessor.getOutput();
                        // Another pass runs whenever any processor consumed input or produced
                        // output; the loop stops on a pass where nothing moved.
                        z |= remaining - byteBuffer2.remaining() > 0 || this.outputBuffers[i].hasRemaining();
                    }
                }
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BufferChain)) {
            return false;
        }
        ProcessorList processors = ((BufferChain) obj).processors;
        ProcessorList processors2 = this.processors;
        if (processors2.size() != processors.size()) {
            return false;
        }
        for (int i = 0; i < processors2.size(); i++) {
            // Processors are compared by identity and position.
            if (processors2.get(i) != processors.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.processors.hashCode();
    }
}
