/*
 * Runs audio through the active processors of a ProcessorList in order, keeping each stage's
 * latest output in outputBuffers so that stage i reads buffer i-1 and stage 0 reads the caller's
 * input. rebuild must run before processing: until then outputBuffers is empty, lastIndex is -1
 * and processInput does nothing. processInput repeats full passes until nothing moves. Two chains
 * are equal when they hold the same processor instances in the same order.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BufferChain {
    public final ProcessorList processors;
    /**
     * Holds the processors whose isActive was true at the last rebuild, in list order; entry i
     * pairs with outputBuffers[i].
     */
    public final ArrayList activeProcessors;
    public ByteBuffer[] outputBuffers;
    /**
     * Reset by rebuild; while false, isEnded returns false without looking at any processor.
     */
    public boolean ended;

    public BufferChain(ProcessorList processors) {
        this.processors = processors;
        this.activeProcessors = new ArrayList();
        this.outputBuffers = new ByteBuffer[0];
        this.ended = false;
    }

    public final void rebuild() {
        ArrayList list = this.activeProcessors;
        list.clear();
        this.ended = false;
        long positionUs = ProcessorState.DEFAULT.positionUs;
        int i = 0;
        while (true) {
            ProcessorList processors = this.processors;
            if (i >= processors.size()) {
                break;
            }
            AudioProcessor audioProcessor = (AudioProcessor) processors.get(i);
            // Every processor is flushed, inactive ones too, before its active state is read.
            audioProcessor.flush();
            if (audioProcessor.isActive()) {
                // Starting from the default state's position, each active stage's reported
                // duration feeds the next active stage and must not be negative.
                long processedUs = audioProcessor.getDurationAfterProcessorApplied(positionUs);
                Preconditions.checkState(processedUs >= 0);
                positionUs = processedUs;
                list.add(audioProcessor);
            }
            i++;
        }
        // Holds one slot per active processor, seeded with that processor's current output.
        this.outputBuffers = new ByteBuffer[list.size()];
        for (int index = 0; index <= lastIndex(); index++) {
            this.outputBuffers[index] = ((AudioProcessor) list.get(index)).getOutput();
        }
    }

    public final int lastIndex() {
        // Returns -1 when no processor is active, so the index loops run zero times.
        return this.outputBuffers.length - 1;
    }

    public final boolean isEnded() {
        if (!this.ended) {
            return false;
        }
        ArrayList list = this.activeProcessors;
        // Both conditions are needed because the last processor can report ended while its final
        // output is still unread.
        return ((AudioProcessor) list.get(lastIndex())).isEnded() && !this.outputBuffers[lastIndex()].hasRemaining();
    }

    public final boolean isOperational() {
        return !this.activeProcessors.isEmpty();
    }

    // pushes data through the chain until no processor consumes or produces anything more
    public final void processInput(ByteBuffer input) {
        ByteBuffer processorInput;
        boolean moved = true;
        while (moved) {
            moved = false;
            for (int i = 0; i <= lastIndex(); i++) {
                // A stage whose output is still unread is skipped, so its buffer is not replaced
                // before the next stage has taken it.
                if (!this.outputBuffers[i].hasRemaining()) {
                    ArrayList list = this.activeProcessors;
                    AudioProcessor audioProcessor = (AudioProcessor) list.get(i);
                    if (audioProcessor.isEnded()) {
                        // An ended stage passes end of stream on only after its own output is
                        // drained; the last stage has no successor to notify.
                        if (!this.outputBuffers[i].hasRemaining() && i < lastIndex()) {
                            ((AudioProcessor) list.get(i + 1)).queueEndOfStream();
                        }
                    } else {
                        if (i > 0) {
                            processorInput = this.outputBuffers[i - 1];
                        } else if (input.hasRemaining()) {
                            processorInput = input;
                        } else {
                            // Once the caller's input is used up, stage 0 is still fed an empty
                            // buffer so it can keep emitting pending output.
                            processorInput = AudioProcessor.EMPTY_BUFFER;
                        }
                        long remaining = processorInput.remaining();
                        audioProcessor.queueInput(processorInput);
                        this.outputBuffers[i] = audioProcessor.getOutput();
                        // A pass counts as progress if input was consumed or output appeared. For
                        // example, 100 bytes queued with 60 consumed leaves 40, and 100 - 40 = 60
                        // > 0. The loop ends after a pass in which no stage did either.
                        moved |= remaining - processorInput.remaining() > 0 || this.outputBuffers[i].hasRemaining();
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
        ProcessorList others = ((BufferChain) obj).processors;
        ProcessorList processors = this.processors;
        if (processors.size() != others.size()) {
            return false;
        }
        for (int i = 0; i < processors.size(); i++) {
            if (processors.get(i) != others.get(i)) {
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
