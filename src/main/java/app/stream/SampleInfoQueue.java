package app.stream;

import decoder.DecoderInputBuffer;
import extractor.TrackOutput.CryptoData;
import media.Format;
import media.FormatHolder;

/**
 * The metadata of the samples a SampleQueue holds, in a ring that grows when full: each sample's
 * time, flags, absolute byte offset, size, encryption data and format. Samples are counted by an
 * absolute index; the first retained sample has index firstIndex, the next one to read readIndex
 * and the next one to be written writeIndex.
 */
final class SampleInfoQueue {

    /**
     * Where the next sample to read lies in the SampleQueue's bytes, and how it is encrypted.
     */
    public static final class ExtrasHolder {

        public int size;
        public long offset;
        public CryptoData cryptoData;
    }

    private static final int INITIAL_CAPACITY = 1000;

    private int capacity = INITIAL_CAPACITY;
    /**
     * The six arrays are parallel and always share one slot layout and one capacity. grow must
     * copy all of them.
     */
    private long[] offsets = new long[capacity];
    private int[] sizes = new int[capacity];
    private int[] flags = new int[capacity];
    private long[] timesUs = new long[capacity];
    private CryptoData[] cryptoDatas = new CryptoData[capacity];
    private Format[] formats = new Format[capacity];

    private int length;
    private int firstIndex;
    /**
     * This is the array slot of the first retained sample. length and readPosition count from it,
     * while firstIndex counts absolute samples.
     */
    private int relativeFirstIndex;
    private int readPosition;

    /**
     * This lets attemptSplice refuse samples at or before a time already dropped from the front.
     */
    private long largestDiscardedTimestampUs = Long.MIN_VALUE;
    private long largestQueuedTimestampUs = Long.MIN_VALUE;
    private boolean lastSampleQueued;
    private boolean upstreamKeyframeRequired = true;
    private boolean upstreamFormatRequired = true;
    private Format upstreamFormat;

    /**
     * Empties the queue; the next sample must be a key frame. With resetUpstreamFormat the format
     * is forgotten too, so a format must come before the next sample.
     */
    public void reset(boolean resetUpstreamFormat) {
        length = 0;
        firstIndex = 0;
        relativeFirstIndex = 0;
        readPosition = 0;
        upstreamKeyframeRequired = true;
        largestDiscardedTimestampUs = Long.MIN_VALUE;
        largestQueuedTimestampUs = Long.MIN_VALUE;
        lastSampleQueued = false;
        if (resetUpstreamFormat) {
            upstreamFormat = null;
            upstreamFormatRequired = true;
        }
    }

    public int getWriteIndex() {
        return firstIndex + length;
    }

    public int getReadIndex() {
        return firstIndex + readPosition;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    /**
     * Drops the samples from discardFromIndex to the write index, none of which may have been
     * read. Returns the byte offset the first dropped sample started at, or -1 when none was.
     */
    public long discardUpstreamSamples(int discardFromIndex) {
        int discardCount = getWriteIndex() - discardFromIndex;
        // More than length - readPosition would drop a sample that has already been read.
        if (discardCount < 0 || discardCount > length - readPosition) {
            throw new IllegalArgumentException("Can't discard from index " + discardFromIndex);
        }
        if (discardCount == 0) {
            return -1;
        }
        length -= discardCount;
        // The largest queued time is recomputed from the retained samples, and it never falls
        // below a time already discarded from the front.
        largestQueuedTimestampUs = Math.max(largestDiscardedTimestampUs, largestTimestamp(length));
        lastSampleQueued = false;
        // After the shrink, slot relativeIndex(length) holds the first dropped sample. For
        // example, with length 10 and 3 dropped, it is position 7.
        return offsets[relativeIndex(length)];
    }

    public boolean isReady() {
        // Ready when an unread sample exists or when the end of the stream can be reported.
        return readPosition != length || lastSampleQueued;
    }

    public Format getUpstreamFormat() {
        return upstreamFormatRequired ? null : upstreamFormat;
    }

    public long getLargestTimestamp() {
        return largestQueuedTimestampUs;
    }

    public boolean isLastSampleQueued() {
        return lastSampleQueued;
    }

    public void rewind() {
        readPosition = 0;
    }

    /**
     * Reads the format or the sample at the read position. A format is returned (-5) when the
     * caller asks for it or when the sample's format is not the one the reader holds; otherwise
     * the sample's flags and time go into the buffer and where its bytes lie into extrasHolder
     * (-4). Past the last sample, the end of the stream is returned once loading has finished
     * (-4), the upstream format when the reader lacks it (-5), and else nothing (-3).
     */
    public synchronized int read(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired,
                                 boolean loadingFinished, Format downstreamFormat, ExtrasHolder extrasHolder) {
        if (readPosition == length) {
            if (loadingFinished || lastSampleQueued) {
                buffer.setFlags(DecoderInputBuffer.FLAG_END_OF_STREAM);
                return -4;
            }
            if (upstreamFormat != null && (formatRequired || upstreamFormat != downstreamFormat)) {
                formatHolder.format = upstreamFormat;
                return -5;
            }
            return -3;
        }
        int index = relativeIndex(readPosition);
        // Formats are compared by reference. format() keeps the stored object when an equal one
        // arrives, so equal formats do not trigger a -5.
        if (formatRequired || formats[index] != downstreamFormat) {
            formatHolder.format = formats[index];
            return -5;
        }
        buffer.setFlags(flags[index]);
        buffer.timeUs = timesUs[index];
        extrasHolder.size = sizes[index];
        extrasHolder.offset = offsets[index];
        extrasHolder.cryptoData = cryptoDatas[index];
        // The position moves only when a sample is returned. After a -5, the same sample is read
        // next.
        readPosition++;
        return -4;
    }

    /** Moves the read position past every sample; returns how many were skipped. */
    public synchronized int skipAll() {
        int skipped = length - readPosition;
        readPosition = length;
        return skipped;
    }

    /**
     * Moves the read position to the last sample at or before timeUs (the last key frame there,
     * with allowSkipToKeyframe). Returns how many samples were skipped, or -1 when timeUs lies
     * before the next sample, or after the last one without allowTimeBeyondBuffer.
     */
    public synchronized int skipSampleCount(long timeUs, boolean allowTimeBeyondBuffer, boolean allowSkipToKeyframe) {
        if (readPosition == length || timeUs < timesUs[relativeIndex(readPosition)]
                || (timeUs > largestQueuedTimestampUs && !allowTimeBeyondBuffer)) {
            return -1;
        }
        // countBefore gives an offset from readPosition, and that offset is the number of samples
        // to skip.
        int count = countBefore(readPosition, length - readPosition, timeUs, allowSkipToKeyframe);
        if (count == -1) {
            return -1;
        }
        readPosition += count;
        return count;
    }

    /**
     * Drops the samples before the last sample at or before timeUs (the last key frame there,
     * with toKeyframe), not past the read position with stopAtReadPosition. Returns the byte
     * position up to which the bytes may be dropped, or -1 when nothing was.
     */
    public synchronized long discardToTime(long timeUs, boolean toKeyframe, boolean stopAtReadPosition) {
        if (length == 0 || timeUs < timesUs[relativeFirstIndex]) {
            return -1;
        }
        // The search includes the sample at readPosition, so at most readPosition samples are
        // dropped. For example, readPosition 4 gives searchLength 5 and a count of at most 4.
        int searchLength = stopAtReadPosition && readPosition != length ? readPosition + 1 : length;
        int count = countBefore(0, searchLength, timeUs, toKeyframe);
        // A count of 0 means the qualifying sample is already first, so there is nothing to drop.
        return count <= 0 ? -1 : discardSamples(count);
    }

    /** Drops the samples already read. */
    public synchronized long discardToRead() {
        return readPosition == 0 ? -1 : discardSamples(readPosition);
    }

    /** Sets the format of the samples that follow; returns whether it changed. */
    public synchronized boolean format(Format format) {
        if (format == null) {
            // upstreamFormat is kept, so format() with an equal object afterwards reports no
            // change.
            upstreamFormatRequired = true;
            return false;
        }
        upstreamFormatRequired = false;
        if (format.equals(upstreamFormat)) {
            return false;
        }
        upstreamFormat = format;
        return true;
    }

    /**
     * Queues a sample under the upstream format. Until a key frame comes, samples are dropped.
     */
    public synchronized void commitSample(long timeUs, int sampleFlags, long offset, int size, CryptoData cryptoData) {
        if (upstreamKeyframeRequired) {
            // After a reset, samples are dropped silently until a key frame arrives. This check
            // runs before the format check, so such samples never throw.
            if ((sampleFlags & DecoderInputBuffer.FLAG_KEY_FRAME) == 0) {
                return;
            }
            upstreamKeyframeRequired = false;
        }
        if (upstreamFormatRequired) {
            throw new IllegalStateException("A format must come before the first sample");
        }
        // Each committed sample sets this flag again, so a later sample without FLAG_END_OF_STREAM
        // clears it.
        lastSampleQueued = (sampleFlags & DecoderInputBuffer.FLAG_END_OF_STREAM) != 0;
        largestQueuedTimestampUs = Math.max(largestQueuedTimestampUs, timeUs);
        // Growing must come before relativeIndex, because grow moves the first sample to slot 0.
        if (length == capacity) {
            grow();
        }
        int index = relativeIndex(length);
        timesUs[index] = timeUs;
        offsets[index] = offset;
        sizes[index] = size;
        flags[index] = sampleFlags;
        cryptoDatas[index] = cryptoData;
        formats[index] = upstreamFormat;
        length++;
    }

    /**
     * Before a sample at timeUs is spliced in, drops the unread samples at or after it. Fails when
     * a sample at or after timeUs has already been read or discarded.
     */
    public synchronized boolean attemptSplice(long timeUs) {
        if (length == 0) {
            // With nothing retained, only a time after every discarded sample can be spliced.
            return timeUs > largestDiscardedTimestampUs;
        }
        long largestReadTimestampUs = Math.max(largestDiscardedTimestampUs, largestTimestamp(readPosition));
        if (largestReadTimestampUs >= timeUs) {
            return false;
        }
        int retained = length;
        // This walks back from the end over unread samples at or after timeUs, and stops at the
        // first earlier sample or at readPosition.
        while (retained > readPosition && timesUs[relativeIndex(retained - 1)] >= timeUs) {
            retained--;
        }
        discardUpstreamSamples(firstIndex + retained);
        return true;
    }

    private void grow() {
        // Capacity grows linearly, by 1000 each time: 1000, 2000, 3000.
        int newCapacity = capacity + INITIAL_CAPACITY;
        long[] newOffsets = new long[newCapacity];
        int[] newSizes = new int[newCapacity];
        int[] newFlags = new int[newCapacity];
        long[] newTimesUs = new long[newCapacity];
        CryptoData[] newCryptoDatas = new CryptoData[newCapacity];
        Format[] newFormats = new Format[newCapacity];
        // This unwraps the ring so that the first retained sample lands in slot 0.
        for (int i = 0; i < length; i++) {
            int index = relativeIndex(i);
            newOffsets[i] = offsets[index];
            newSizes[i] = sizes[index];
            newFlags[i] = flags[index];
            newTimesUs[i] = timesUs[index];
            newCryptoDatas[i] = cryptoDatas[index];
            newFormats[i] = formats[index];
        }
        offsets = newOffsets;
        sizes = newSizes;
        flags = newFlags;
        timesUs = newTimesUs;
        cryptoDatas = newCryptoDatas;
        formats = newFormats;
        relativeFirstIndex = 0;
        capacity = newCapacity;
    }

    /**
     * Of the count samples from position start, how many lie before the last one at or before
     * timeUs that qualifies (any sample, or key frames only); -1 when none does.
     */
    private int countBefore(int start, int count, long timeUs, boolean keyframe) {
        int found = -1;
        // The scan stops at the first sample after timeUs, so the count assumes times rise in
        // queue order.
        for (int i = 0; i < count && timesUs[relativeIndex(start + i)] <= timeUs; i++) {
            if (!keyframe || (flags[relativeIndex(start + i)] & DecoderInputBuffer.FLAG_KEY_FRAME) != 0) {
                found = i;
            }
        }
        return found;
    }

    private long discardSamples(int count) {
        largestDiscardedTimestampUs = Math.max(largestDiscardedTimestampUs, largestTimestamp(count));
        int lastDiscarded = relativeIndex(count - 1);
        length -= count;
        firstIndex += count;
        relativeFirstIndex = relativeIndex(count);
        // This is clamped at 0 because discardToTime without stopAtReadPosition may drop unread
        // samples.
        readPosition = Math.max(0, readPosition - count);
        // When everything is dropped, this returns the end of the last sample, for example offset
        // 500 with size 20 gives 520. Otherwise it returns the start of the new first sample.
        return length == 0 ? offsets[lastDiscarded] + sizes[lastDiscarded] : offsets[relativeFirstIndex];
    }

    private long largestTimestamp(int count) {
        // Long.MIN_VALUE is returned when count is 0.
        long largest = Long.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            largest = Math.max(largest, timesUs[relativeIndex(i)]);
        }
        return largest;
    }

    private int relativeIndex(int position) {
        // relativeFirstIndex + position stays below twice the capacity, so one modulo wraps it.
        return (relativeFirstIndex + position) % capacity;
    }
}
