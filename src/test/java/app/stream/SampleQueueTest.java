/*
 * Tests SampleQueue by writing samples through sampleData and sampleMetadata and reading them back
 * through readData. A small counting allocator makes sample bytes cross allocation boundaries and
 * records every allocation given back. All tests share one queue, allocator, format holder and
 * single input buffer; the read helper clears that buffer before each read, and decodeOnlyUntilUs
 * carries a threshold into later reads. The tests cover sample order and content, encryption data,
 * waiting for a key frame, splices, and how skip, discard, rewind and reset move the indices.
 */
package app.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import decoder.DecoderInputBuffer;
import extractor.ExtractorInput;
import extractor.TrackOutput;
import media.Format;
import media.FormatHolder;
import upstream.Allocation;
import upstream.Allocator;
import util.ParsableByteArray;

public class SampleQueueTest {

    /** Hands out 16-byte allocations and counts those given back. */
    static final class SmallAllocator implements Allocator {
        /**
         * Counts every allocate call, so a test can compare how many were handed out with the size
         * of released.
         */
        int allocated;
        final List<Allocation> released = new ArrayList<>();

        @Override
        public Allocation allocate() {
            allocated++;
            return new Allocation(new byte[20], 4);
        }

        @Override
        public void release(Allocation allocation) {
            released.add(allocation);
        }

        @Override
        public void releaseAll(Allocation[] allocations) {
            released.addAll(Arrays.asList(allocations));
        }

        @Override
        public void trim() {
        }

        @Override
        public int getIndividualAllocationLength() {
            // A 16-byte block makes small samples span several allocations, and the byte totals in
            // the tests are worked out against it.
            return 16;
        }
    }

    private static final Format FORMAT = new Format("1", "application/id3", Format.OFFSET_SAMPLE_RELATIVE, null);

    private final SmallAllocator allocator = new SmallAllocator();
    private final SampleQueue queue = new SampleQueue(allocator);
    private final FormatHolder holder = new FormatHolder();
    private final DecoderInputBuffer buffer = new DecoderInputBuffer(1);
    private long decodeOnlyUntilUs;

    private static byte[] bytes(int from, int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) (from + i);
        }
        return data;
    }

    private void write(long timeUs, int flags, byte[] data) {
        queue.sampleData(new ParsableByteArray(data), data.length);
        queue.sampleMetadata(timeUs, flags, data.length, 0, null);
    }

    private int read(boolean loadingFinished) {
        buffer.clear();
        int result = queue.readData(holder, buffer, false, loadingFinished, decodeOnlyUntilUs);
        // Only a -4 result that has a data buffer is flipped, which turns the bytes just written
        // into the readable range that readBytes copies.
        if (result == -4 && buffer.data != null) {
            buffer.flip();
        }
        return result;
    }

    private byte[] readBytes() {
        byte[] data = new byte[buffer.data.remaining()];
        buffer.data.get(data);
        return data;
    }

    @Test
    public void samplesAreReadBackInOrderAcrossAllocationsWithTheirEncryption() throws Exception {
        queue.format(FORMAT);
        byte[] first = bytes(1, 10);
        final byte[] input = bytes(50, 12);
        write(1000, 1, first);
        int written = 0;
        // An ExtractorInput write may take fewer bytes than asked, so the loop adds each returned
        // count until all 12 are in. from is fixed for each pass, so each read copies from the
        // right offset.
        while (written < input.length) {
            final int from = written;
            written += queue.sampleData(new ExtractorInput() {
                @Override
                public int read(byte[] target, int offset, int length) {
                    int count = Math.min(length, input.length - from);
                    System.arraycopy(input, from, target, offset, count);
                    return count;
                }
            }, input.length - written, false);
        }
        queue.sampleMetadata(2000, 0, input.length, 0, null);
        byte[] iv = bytes(100, 8);
        // The encrypted sample is 20 bytes: a first byte of 8, the 8 IV bytes, then 11 payload
        // bytes. The cryptoInfo and payload assertions below read these back.
        ByteBuffer encrypted = ByteBuffer.allocate(1 + 8 + 11).put((byte) 8).put(iv).put(bytes(200, 11));
        TrackOutput.CryptoData crypto = new TrackOutput.CryptoData(1, bytes(7, 16), 0, 0);
        queue.sampleData(new ParsableByteArray(encrypted.array()), encrypted.capacity());
        queue.sampleMetadata(3000, DecoderInputBuffer.FLAG_ENCRYPTED, encrypted.capacity(), 0, crypto);
        // 10 + 12 + 20 = 42 bytes need three 16-byte allocations (48 bytes). The second sample
        // runs from byte 10 to byte 22, so it crosses the first boundary at 16.
        assertEquals(3, allocator.allocated);

        assertEquals(-5, read(false));
        assertEquals(FORMAT, holder.format);
        assertEquals(-4, read(false));
        assertEquals(1000, buffer.timeUs);
        assertArrayEquals(first, readBytes());
        assertEquals(-4, read(false));
        assertArrayEquals("the sample crossing two allocations", input, readBytes());
        // 5000 is later than the third sample's 3000, so that read comes back marked decode-only.
        decodeOnlyUntilUs = 5000;
        assertEquals(-4, read(false));
        assertTrue(buffer.isEncrypted());
        assertTrue(buffer.isDecodeOnly());
        assertArrayEquals(iv, Arrays.copyOf(buffer.cryptoInfo.iv, 8));
        assertEquals(11, buffer.cryptoInfo.numBytesOfEncryptedData[0]);
        assertArrayEquals(crypto.encryptionKey, buffer.cryptoInfo.key);
        assertArrayEquals(bytes(200, 11), readBytes());
        // With nothing left and loading unfinished, the read gives -3. The same read with
        // loadingFinished true gives -4 and an end-of-stream buffer.
        assertEquals(-3, read(false));
        assertEquals(-4, read(true));
        assertTrue(buffer.isEndOfStream());
    }

    @Test
    public void theQueueWaitsForAKeyFrameAndSplicesAtOne() {
        queue.format(FORMAT);
        write(0, 0, bytes(0, 4));
        assertEquals("samples before the first key frame are dropped", 0, queue.getWriteIndex());
        write(1000, 1, bytes(0, 4));
        write(2000, 0, bytes(0, 4));
        write(3000, 1, bytes(0, 4));
        queue.markSplice();
        write(2500, 0, bytes(0, 4));
        assertEquals("a splice waits for a key frame", 3, queue.getWriteIndex());
        write(2500, 1, bytes(0, 4));
        assertEquals("the unread samples after the splice time are dropped", 3, queue.getWriteIndex());
        // The largest timestamp is 2500, not 3000, because the splice dropped the 3000 sample.
        assertEquals(2500, queue.getLargestQueuedTimestampUs());
    }

    @Test
    public void skippingAndDiscardingMoveTheReadPositionAndFreeAllocations() {
        queue.format(FORMAT);
        // Eight 8-byte samples fill exactly four allocations. Flag 1 at i = 0 and i = 4 makes key
        // frames at 0 and 4000.
        for (int i = 0; i < 8; i++) {
            write(i * 1000, i % 4 == 0 ? 1 : 0, bytes(i, 8));
        }
        // With both booleans false, a target after the last sample at 7000 is refused with -1.
        assertEquals(-1, queue.skipSamplesTo(9000, false, false));
        assertEquals("to the key frame at or before 6500", 4, queue.skipSamplesTo(6500, false, true));
        assertEquals(4, queue.getReadIndex());
        queue.discardToRead();
        assertEquals(4, queue.getFirstIndex());
        assertEquals("two full allocations held the four discarded samples", 2, allocator.released.size());
        // After the discard, samples 4 to 7 remain, so skipAll reports four.
        assertEquals(4, queue.skipAll());
        assertFalse(queue.isLastSampleQueued());
        // rewind returns the read index to the first index, 4, and undoes the skip.
        queue.rewind();
        assertEquals(4, queue.getReadIndex());
        // Discarding to 6000 drops the samples at 4000 and 5000, so the first index becomes 6.
        queue.discardTo(6000, false, false);
        assertEquals(6, queue.getFirstIndex());
        queue.reset();
        assertEquals(0, queue.getWriteIndex());
        assertEquals("reset gives back every allocation", allocator.allocated, allocator.released.size());
    }
}
