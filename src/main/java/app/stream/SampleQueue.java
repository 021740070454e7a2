package app.stream;

import decoder.CryptoInfo;
import decoder.DecoderInputBuffer;
import extractor.ExtractorInput;
import extractor.TrackOutput;
import upstream.Allocation;
import upstream.Allocator;
import util.ParsableByteArray;
import media.Format;
import media.FormatHolder;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A queue of media samples.
 */
public class SampleQueue implements TrackOutput {

    /**
     * A listener for changes to the upstream format.
     */
    public interface UpstreamFormatListener {

        /**
         * Called when the upstream format changes.
         *
         * @param format The new upstream format.
         */
        void onUpstreamFormatChanged(Format format);
    }

    /**
     * Sample bytes live in a linked list of fixed-size allocation nodes addressed by absolute byte
     * position. Per-sample metadata (time, flags, offset, size, crypto) lives in infoQueue. Every
     * node covers exactly allocationLength bytes, so a node starting at N ends at N +
     * allocationLength.
     */
    private final Allocator allocator;
    private final int allocationLength;
    private final SampleInfoQueue infoQueue;
    private final SampleInfoQueue.ExtrasHolder extrasHolder;
    private final ParsableByteArray scratch;

    /**
     * Node holding the oldest retained byte. readAllocationNode and writeAllocationNode never
     * start before it; discardDownstreamTo restores this after releasing nodes.
     */
    private AllocationNode firstAllocationNode;
    private AllocationNode readAllocationNode;
    private AllocationNode writeAllocationNode;

    /**
     * Absolute position of the next byte to write. It only grows until reset(), and all sample
     * offsets are measured against it.
     */
    private long totalBytesWritten;
    private long sampleOffsetUs;
    private boolean pendingFormatAdjustment;
    private Format upstreamFormat;
    private Format downstreamFormat;
    private UpstreamFormatListener upstreamFormatListener;
    private boolean pendingSplice;

    /**
     * @param allocator An {@link Allocator} from which allocations for sample data can be obtained.
     */
    public SampleQueue(Allocator allocator) {
        this.allocator = allocator;
        allocationLength = allocator.getIndividualAllocationLength();
        infoQueue = new SampleInfoQueue();
        extrasHolder = new SampleInfoQueue.ExtrasHolder();
        scratch = new ParsableByteArray(32);
        // Nodes start without an allocation; prepareWrite obtains one only when bytes are first
        // written into the node.
        firstAllocationNode = new AllocationNode(0, allocationLength);
        readAllocationNode = firstAllocationNode;
        writeAllocationNode = firstAllocationNode;
    }

    /**
     * Resets the output to its initial state with {@code enable} set to false.
     */
    public void reset() {
        reset(false);
    }

    /**
     * Resets the output to its initial state.
     *
     * @param enable Passed on to the info queue's reset.
     */
    public void reset(boolean enable) {
        infoQueue.reset(enable);
        // Allocations are handed back before the list is replaced; otherwise they would be lost to
        // the allocator.
        releaseNodes(firstAllocationNode);
        firstAllocationNode = new AllocationNode(0, allocationLength);
        readAllocationNode = firstAllocationNode;
        writeAllocationNode = firstAllocationNode;
        totalBytesWritten = 0;
        // Trimming comes after releasing, so the allocator can shrink over the allocations just
        // returned.
        allocator.trim();
    }

    /**
     * Rewinds the read position to the first node in the queue.
     */
    public void rewind() {
        infoQueue.rewind();
        // Only the read position moves back. No data is discarded, so everything from
        // firstAllocationNode onward is still readable.
        readAllocationNode = firstAllocationNode;
    }

    /**
     * Sets a timestamp offset added to the timestamp of queued samples.
     *
     * @param sampleOffsetUs The timestamp offset in microseconds.
     */
    public void setSampleOffsetUs(long sampleOffsetUs) {
        // An unchanged offset sets no flag, so the format is only re-sent on the next
        // sampleMetadata when the offset really changed.
        if (this.sampleOffsetUs != sampleOffsetUs) {
            this.sampleOffsetUs = sampleOffsetUs;
            pendingFormatAdjustment = true;
        }
    }

    /**
     * Sets a listener to be notified of changes to the upstream format.
     *
     * @param listener The listener.
     */
    public void setUpstreamFormatChangeListener(UpstreamFormatListener listener) {
        upstreamFormatListener = listener;
    }

    public void discardUpstreamSamples(int discardIndex) {
        infoQueue.discardUpstreamSamples(discardIndex);
    }

    /** Makes subsequent samples wait for a key frame that can be spliced in. */
    public void markSplice() {
        pendingSplice = true;
    }

    @Override
    public void format(Format format) {
        // infoQueue gets the adjusted format, but upstreamFormat keeps the raw one. A later offset
        // change is then applied to the raw format rather than stacked on an already-adjusted one.
        Format adjustedUpstreamFormat = withSampleOffset(format, sampleOffsetUs);
        boolean formatChanged = infoQueue.format(adjustedUpstreamFormat);
        upstreamFormat = format;
        pendingFormatAdjustment = false;
        UpstreamFormatListener listener = upstreamFormatListener;
        if (listener != null && formatChanged) {
            listener.onUpstreamFormatChanged(adjustedUpstreamFormat);
        }
    }

    @Override
    public int sampleData(ExtractorInput input, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        // The length is capped to the space left in the current node, so one call may read fewer
        // bytes than asked. The caller gets the real count back.
        length = prepareWrite(length);
        int bytesAppended =
                input.read(writeAllocationNode.allocation.data, writeAllocationNode.translateOffset(totalBytesWritten),
                        length);
        // Nothing is committed on end of input, so totalBytesWritten stays where it was.
        if (bytesAppended == -1) {
            if (allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        commitWrite(bytesAppended);
        return bytesAppended;
    }

    @Override
    public void sampleData(ParsableByteArray buffer, int length) {
        // Loops because each pass can fill at most the rest of one node.
        while (length > 0) {
            int thisAppendLength = prepareWrite(length);
            AllocationNode aNode = writeAllocationNode;
            buffer.readBytes(aNode.allocation.data, aNode.translateOffset(totalBytesWritten),
                    thisAppendLength);
            length -= thisAppendLength;
            commitWrite(thisAppendLength);
        }
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
        // The pending offset change is applied before this sample is committed, so the sample is
        // queued under the adjusted format.
        if (pendingFormatAdjustment) {
            format(upstreamFormat);
        }

        // The offset is added before the splice check, so attemptSplice compares adjusted times.
        timeUs += sampleOffsetUs;
        // While a splice is pending, metadata is dropped until a key frame that infoQueue accepts.
        // The dropped samples' bytes stay written but are never referenced.
        if (pendingSplice) {
            // Flag 1 marks a key frame.
            if ((flags & 1) == 0 || !infoQueue.attemptSplice(timeUs)) {
                return;
            }
            pendingSplice = false;
        }

        // The sample ends `offset` bytes before the write position. Example: totalBytesWritten
        // 1000, size 200, offset 50 gives a start of 750 and an end of 950.
        long absoluteOffset = totalBytesWritten - size - offset;
        infoQueue.commitSample(timeUs, flags, absoluteOffset, size, cryptoData);
    }

    /**
     * Returns the current absolute write index.
     */
    public int getWriteIndex() {
        return infoQueue.getWriteIndex();
    }

    /**
     * Skips all samples currently in the buffer.
     */
    public int skipAll() {
        return infoQueue.skipAll();
    }

    /**
     * Skips samples towards the specified time and returns the count reported by the info queue.
     */
    public int skipSamplesTo(long timeUs, boolean allowTimeBeyondBuffer,
                                 boolean allowSkipToKeyframe) {
        return infoQueue.skipSampleCount(timeUs, allowTimeBeyondBuffer, allowSkipToKeyframe);
    }

    /** Returns the current absolute read index. */
    public int getReadIndex() {
        return infoQueue.getReadIndex();
    }

    /** Returns the absolute index of the first sample in the queue. */
    public int getFirstIndex() {
        return infoQueue.getFirstIndex();
    }

    /** Returns the upstream {@link Format}. */
    public Format getUpstreamFormat() {
        return infoQueue.getUpstreamFormat();
    }

    /** Returns the largest queued timestamp. */
    public long getLargestQueuedTimestampUs() {
        return infoQueue.getLargestTimestamp();
    }

    /** Returns whether the last sample has been queued. */
    public boolean isLastSampleQueued() {
        return infoQueue.isLastSampleQueued();
    }

    /**
     * Discards data up to the position the info queue returns for {@code timeUs}.
     *
     * @param timeUs                The time to discard to.
     * @param toKeyframe            Passed on to the info queue.
     * @param stopAtReadPosition    Passed on to the info queue.
     */
    public void discardTo(long timeUs, boolean toKeyframe, boolean stopAtReadPosition) {
        discardDownstreamTo(infoQueue.discardToTime(timeUs, toKeyframe, stopAtReadPosition));
    }

    /**
     * Discards up to but not including the read position.
     */
    public void discardToRead() {
        discardDownstreamTo(infoQueue.discardToRead());
    }

    /** Returns whether the info queue reports data ready to be read. */
    public boolean isReady() {
        return infoQueue.isReady();
    }

    /**
     * Reads the next format or sample in the stream.
     *
     * @param formatHolder                     A {@link FormatHolder} to populate in the case of reading a format.
     * @param decoderInputBuffer               A {@link DecoderInputBuffer} to populate in the case of reading a
     *                                         sample.
     * @param formatRequired                   Passed on to the info queue.
     * @param loadingFinished                  Passed on to the info queue.
     * @param decodeOnlyUntilUs                A sample read before this time also gets the flag {@code Integer.MIN_VALUE}.
     * @return The result, which can be any of the following:
     *     <ul>
     *       <li>-4 if the buffer was read from.
     *       <li>-5 if the format was read from.
     *       <li>-3 if nothing was read.
     *     </ul>
     */
    public int readData(
            FormatHolder formatHolder,
            DecoderInputBuffer decoderInputBuffer,
            boolean formatRequired,
            boolean loadingFinished,
            long decodeOnlyUntilUs) {
        int result =
                infoQueue.read(
                        formatHolder,
                        decoderInputBuffer,
                        formatRequired,
                        loadingFinished,
                        downstreamFormat,
                        extrasHolder);
        switch (result) {
            case -5:
                // Remembered so the next infoQueue.read can compare against the format the reader
                // already holds.
                downstreamFormat = formatHolder.format;
                return -5;
            case -4:
                // End-of-stream buffers carry no sample bytes, so no data is copied for them.
                if (!decoderInputBuffer.isEndOfStream()) {
                    if (decoderInputBuffer.timeUs < decodeOnlyUntilUs) {
                        decoderInputBuffer.addFlag(Integer.MIN_VALUE);
                    }
                    // Encryption data sits in front of the sample bytes. readEncryptionData moves
                    // extrasHolder's offset and size past it, so it must run before the buffer is
                    // sized and filled.
                    if (decoderInputBuffer.isEncrypted()) {
                        readEncryptionData(decoderInputBuffer, extrasHolder);
                    }
                    decoderInputBuffer.ensureSpaceForWrite(extrasHolder.size);
                    readToBuffer(extrasHolder.offset, decoderInputBuffer.data, extrasHolder.size);
                }
                return -4;
            case -3:
                return -3;
            default:
                throw new IllegalStateException();
        }
    }

    // Private methods.

    /**
     * Clears allocation nodes starting from {@code fromNode}.
     *
     * @param fromNode                          The node from which to clear.
     */
    private void releaseNodes(AllocationNode fromNode) {
        // An uninitialized node has no allocation. Nodes after it are uninitialized too, because
        // nodes are only initialized in write order.
        if (!fromNode.wasInitialized) {
            return;
        }
        // This counts the full nodes from fromNode up to the write node, plus the write node if it
        // holds an allocation. Example: allocationLength 100, fromNode at 0, initialized write
        // node at 300 gives 3 + 1 = 4.
        int allocationCount =
                (writeAllocationNode.wasInitialized ? 1 : 0)
                        + (int) (writeAllocationNode.startPosition - fromNode.startPosition)
                        / allocationLength;
        Allocation[] allocationsToRelease = new Allocation[allocationCount];
        for (int i = 0; i < allocationsToRelease.length; i++) {
            allocationsToRelease[i] = fromNode.allocation;
            fromNode = fromNode.releaseAndGetNext();
        }
        allocator.releaseAll(allocationsToRelease);
    }

    /**
     * Advances {@link #readAllocationNode} to the specified absolute position.
     *
     * @param absolutePosition The position to which {@link #readAllocationNode} should be advanced.
     */
    private void advanceReadTo(long absolutePosition) {
        // endPosition is exclusive, so a position equal to it belongs to the next node.
        while (absolutePosition >= readAllocationNode.endPosition) {
            readAllocationNode = readAllocationNode.next;
        }
    }

    /**
     * Advances {@link #firstAllocationNode} to the specified absolute position.
     *
     * @param absolutePosition The position to which {@link #firstAllocationNode} should be advanced.
     */
    private void discardDownstreamTo(long absolutePosition) {
        // -1 from infoQueue means there is nothing to discard.
        if (absolutePosition == -1) {
            return;
        }
        // A node is released only when the whole of it lies before the position; a partly needed
        // node is kept.
        while (absolutePosition >= firstAllocationNode.endPosition) {
            allocator.release(firstAllocationNode.allocation);
            firstAllocationNode = firstAllocationNode.releaseAndGetNext();
        }
        // If we discarded the node referenced by readAllocationNode we need to advance it to our
        // first remaining node.
        if (readAllocationNode.startPosition < firstAllocationNode.startPosition) {
            readAllocationNode = firstAllocationNode;
        }
    }

    /**
     * Adds the sample offset to the format's subsample offset, unless the offset is zero or the
     * subsample offset is {@link Long#MAX_VALUE}.
     *
     * @param format         The format to which the offset should be applied.
     * @param sampleOffsetUs The timestamp offset in microseconds.
     * @return The offset format.
     */
    private static Format withSampleOffset(Format format, long sampleOffsetUs) {
        if (format == null) {
            return null;
        }
        // A zero offset returns the same instance. A subsample offset of Long.MAX_VALUE is left
        // unchanged.
        if (sampleOffsetUs != 0 && format.subsampleOffsetUs != Long.MAX_VALUE) {
            format = format.copyWithSubsampleOffsetUs(format.subsampleOffsetUs + sampleOffsetUs);
        }
        return format;
    }

    /** Advances the write position by the given number of bytes. */
    private void commitWrite(int bufferSize) {
        totalBytesWritten += bufferSize;
        // When the node is exactly full, the write moves on to the next node. prepareWrite has
        // already linked that node, but it may still lack an allocation.
        if (totalBytesWritten == writeAllocationNode.endPosition) {
            writeAllocationNode = writeAllocationNode.next;
        }
    }

    /**
     * Prepares for a write of up to {@code length} bytes, allocating the write node if needed.
     *
     * @param length The maximum length of the write.
     * @return The number of bytes available for writing.
     */
    private int prepareWrite(int length) {
        // Allocates lazily and links a fresh placeholder node that starts where this one ends, so
        // commitWrite always has a next node.
        if (!writeAllocationNode.wasInitialized) {
            writeAllocationNode.initialize(
                    allocator.allocate(),
                    new AllocationNode(writeAllocationNode.endPosition, allocationLength));
        }
        // Example: endPosition 65536, totalBytesWritten 65000, length 1000 gives 536.
        return Math.min(length, (int) (writeAllocationNode.endPosition - totalBytesWritten));
    }

    /**
     * Reads data from the rolling buffer to populate a {@link DecoderInputBuffer}.
     *
     * @param absolutePosition The absolute position to read from.
     * @param target           The buffer to populate.
     * @param length           The length of the read.
     */
    private void readToBuffer(long absolutePosition, ByteBuffer target, int length) {
        // The read node may lag behind a sample whose bytes start in a later node.
        advanceReadTo(absolutePosition);
        int remaining = length;
        while (remaining > 0) {
            // Each copy stops at the node boundary; the loop continues into the next node.
            int toCopy = Math.min(remaining, (int) (readAllocationNode.endPosition - absolutePosition));
            AllocationNode allocationNode = readAllocationNode;
            target.put(
                    allocationNode.allocation.data,
                    allocationNode.translateOffset(absolutePosition),
                    toCopy);
            remaining -= toCopy;
            absolutePosition += toCopy;
            if (absolutePosition == readAllocationNode.endPosition) {
                readAllocationNode = readAllocationNode.next;
            }
        }
    }

    /**
     * Reads data from the rolling buffer to populate a byte array.
     *
     * @param absolutePosition The absolute position to read from.
     * @param target           The array to populate.
     * @param length           The length of the read.
     */
    private void readToArray(long absolutePosition, byte[] target, int length) {
        advanceReadTo(absolutePosition);
        int remaining = length;
        while (remaining > 0) {
            int toCopy = Math.min(remaining, (int) (readAllocationNode.endPosition - absolutePosition));
            AllocationNode allocationNode = readAllocationNode;
            System.arraycopy(
                    allocationNode.allocation.data,
                    allocationNode.translateOffset(absolutePosition),
                    target,
                    length - remaining,
                    toCopy);
            remaining -= toCopy;
            absolutePosition += toCopy;
            if (absolutePosition == readAllocationNode.endPosition) {
                readAllocationNode = readAllocationNode.next;
            }
        }
    }

    /**
     * Reads encryption data for the current sample.
     *
     * <p>The encryption data is written into {@link DecoderInputBuffer#cryptoInfo}, and the extras
     * holder's offset and size are advanced past it.
     *
     * @param buffer           The buffer into which the encryption data should be written.
     * @param extrasHolder     The extras holder whose offset should be read and subsequently adjusted.
     */
    private void readEncryptionData(DecoderInputBuffer buffer, SampleInfoQueue.ExtrasHolder extrasHolder) {
        // Layout read here: one signal byte, the IV, then only with subsamples a 2-byte count and
        // 6 bytes per subsample.
        long offset = extrasHolder.offset;

        // Read the signal byte.
        scratch.reset(1);
        readToArray(offset, scratch.data, 1);
        offset++;
        byte signalByte = scratch.data[0];
        // The top bit flags subsample encryption; the low 7 bits give the IV size in bytes.
        boolean subsampleEncryption = (signalByte & 0x80) != 0;
        int ivSize = signalByte & 0x7F;

        // Read the initialization vector.
        CryptoInfo cryptoInfo = buffer.cryptoInfo;
        if (cryptoInfo.iv == null) {
            // Allocated once and reused by later reads into the same buffer.
            cryptoInfo.iv = new byte[16];
        }
        readToArray(offset, cryptoInfo.iv, ivSize);
        offset += ivSize;

        // Read the subsample count, if present.
        int subsampleCount;
        if (subsampleEncryption) {
            scratch.reset(2);
            readToArray(offset, scratch.data, 2);
            offset += 2;
            subsampleCount = scratch.readUnsignedShort();
        } else {
            subsampleCount = 1;
        }

        // Write the clear and encrypted subsample sizes.
        int[] clearDataSizes = cryptoInfo.numBytesOfClearData;
        // The existing arrays are reused when they are large enough; entries past subsampleCount
        // are left as they were.
        if (clearDataSizes == null || clearDataSizes.length < subsampleCount) {
            clearDataSizes = new int[subsampleCount];
        }
        int[] encryptedDataSizes = cryptoInfo.numBytesOfEncryptedData;
        if (encryptedDataSizes == null || encryptedDataSizes.length < subsampleCount) {
            encryptedDataSizes = new int[subsampleCount];
        }
        if (subsampleEncryption) {
            // Each entry is a 2-byte clear size and a 4-byte encrypted size. Example: 3 subsamples
            // read 18 bytes.
            int subsampleDataLength = 6 * subsampleCount;
            scratch.reset(subsampleDataLength);
            readToArray(offset, scratch.data, subsampleDataLength);
            offset += subsampleDataLength;
            scratch.setPosition(0);
            for (int i = 0; i < subsampleCount; i++) {
                clearDataSizes[i] = scratch.readUnsignedShort();
                encryptedDataSizes[i] = scratch.readUnsignedIntToInt();
            }
        } else {
            clearDataSizes[0] = 0;
            // Without subsamples, everything after the header is encrypted. Example: size 1000 and
            // a 9-byte header (signal byte plus 8-byte IV) leaves 991.
            encryptedDataSizes[0] = extrasHolder.size - (int) (offset - extrasHolder.offset);
        }

        // Populate the cryptoInfo.
        CryptoData cryptoData = extrasHolder.cryptoData;
        cryptoInfo.set(
                subsampleCount,
                clearDataSizes,
                encryptedDataSizes,
                cryptoData.encryptionKey,
                cryptoInfo.iv,
                cryptoData.cryptoMode,
                cryptoData.encryptedBlocks,
                cryptoData.clearBlocks);

        // Adjust the offset and size to take into account the bytes read.
        int bytesRead = (int) (offset - extrasHolder.offset);
        extrasHolder.offset += bytesRead;
        extrasHolder.size -= bytesRead;
    }

    /** A node in a linked list of {@link Allocation}s held by the output. */
    private static final class AllocationNode {

        /** The absolute position of the start of the data (inclusive). */
        public final long startPosition;
        /** The absolute position of the end of the data (exclusive). */
        public final long endPosition;

        /** Whether the node has been initialized. Remains true after the node has been released. */
        public boolean wasInitialized;
        /** The allocation, or null if not initialized. */
        public Allocation allocation;
        /** The next allocation node, or null if this is the last. */
        public AllocationNode next;

        /**
         * @param startPosition The absolute position of the start of the data (inclusive).
         * @param allocationLength The length of the {@link Allocation} in bytes.
         */
        public AllocationNode(long startPosition, int allocationLength) {
            this.startPosition = startPosition;
            this.endPosition = startPosition + allocationLength;
        }

        /**
         * Initializes the node.
         *
         * @param allocation The node's {@link Allocation}.
         * @param next The next {@link AllocationNode}.
         */
        public void initialize(Allocation allocation, AllocationNode next) {
            this.allocation = allocation;
            this.next = next;
            wasInitialized = true;
        }

        /**
         * Gets the offset into the {@link Allocation#data} that corresponds to the provided {@code
         * absolutePosition}.
         *
         * @param absolutePosition An absolute position.
         * @return The corresponding offset into {@link Allocation#data}.
         */
        public int translateOffset(long absolutePosition) {
            // allocation.offset is added because an allocation's data may start partway into its
            // array.
            return ((int) (absolutePosition - startPosition)) + allocation.offset;
        }

        /**
         * Clears {@link #allocation} and {@link #next}. Should be called when the node is discarded.
         *
         * @return The cleared next {@link AllocationNode}.
         */
        public AllocationNode releaseAndGetNext() {
            // References are dropped so a released node keeps neither its allocation nor the rest
            // of the list reachable.
            allocation = null;
            AllocationNode temp = next;
            next = null;
            return temp;
        }
    }
}
