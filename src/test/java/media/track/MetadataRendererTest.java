package media.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.stream.SampleQueue;
import app.stream.SampleStream;
import id3.PrivFrame;
import id3.TxxxFrame;
import id3.UrlLinkFrame;
import media.Format;
import media.FormatHolder;
import upstream.Allocation;
import upstream.Allocator;
import util.ParsableByteArray;

@RunWith(RobolectricTestRunner.class)
public class MetadataRendererTest {

    private static final Format ID3 = new Format("meta", "application/id3", Format.OFFSET_SAMPLE_RELATIVE, null);

    private final List<Metadata> delivered = new ArrayList<>();
    private final SampleQueue queue = new SampleQueue(new Allocator() {
        @Override
        public Allocation allocate() {
            return new Allocation(new byte[64], 0);
        }

        @Override
        public void release(Allocation allocation) {
        }

        @Override
        public void releaseAll(Allocation[] allocations) {
        }

        @Override
        public void trim() {
        }

        @Override
        public int getIndividualAllocationLength() {
            return 64;
        }
    });

    /** The queue's samples as the renderer reads them. */
    private final SampleStream stream = new SampleStream() {
        @Override
        public boolean isReady() {
            return queue.isReady();
        }

        @Override
        public int readData(FormatHolder formatHolder, decoder.DecoderInputBuffer buffer, boolean formatRequired) {
            return queue.readData(formatHolder, buffer, formatRequired, false, 0);
        }

        @Override
        public void maybeThrowError() {
        }

        @Override
        public int skipData(long positionUs) {
            return queue.skipSamplesTo(positionUs, true, false);
        }
    };

    private static void frame(ByteArrayOutputStream tag, String id, byte[] body) {
        tag.write(id.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        tag.write(new byte[]{0, 0, (byte) (body.length >> 7), (byte) (body.length & 0x7F), 0, 0}, 0, 6);
        tag.write(body, 0, body.length);
    }

    private static byte[] concat(String... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String part : parts) {
            byte[] bytes = part.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** An ID3v2.4 tag with a PRIV, a TXXX and a WXXX frame. */
    static byte[] tag() {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "PRIV", concat("owner\0", "\u0001\u0002"));
        frame(frames, "TXXX", concat("\u0003", "описание\0", "значение"));
        frame(frames, "WXXX", concat("\u0000", "link\0", "http://example.com/"));
        byte[] body = frames.toByteArray();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, (byte) (body.length >> 7), (byte) (body.length & 0x7F)}, 0, 10);
        tag.write(body, 0, body.length);
        return tag.toByteArray();
    }

    private void queueTag(long timeUs) {
        byte[] tag = tag();
        queue.sampleData(new ParsableByteArray(tag), tag.length);
        queue.sampleMetadata(timeUs, 1, tag.length, 0, null);
    }

    @Test
    public void id3FramesReachTheListenerWhenPlaybackGetsToTheirTime() {
        MetadataRenderer renderer = new MetadataRenderer(delivered::add, null);
        assertEquals(4, renderer.supportsFormat(ID3));
        assertEquals(0, renderer.supportsFormat(new Format("v", "video/avc", 0, null)));
        queue.format(ID3);
        queueTag(5000);
        queueTag(9000);
        renderer.enable(new Format[]{ID3}, stream, 0, false, 0);
        for (int i = 0; i < 4; i++) {
            renderer.render(1000, 0);
        }
        assertTrue("nothing before its time", delivered.isEmpty());
        renderer.render(5000, 0);
        assertEquals(1, delivered.size());
        Metadata frames = delivered.get(0);
        assertEquals(3, frames.length());
        PrivFrame priv = (PrivFrame) frames.get(0);
        assertEquals("owner", priv.owner);
        assertArrayEquals(new byte[]{1, 2}, priv.data);
        TxxxFrame txxx = (TxxxFrame) frames.get(1);
        assertEquals("описание", txxx.description);
        assertEquals("значение", txxx.value);
        UrlLinkFrame url = (UrlLinkFrame) frames.get(2);
        assertEquals("link", url.description);
        assertEquals("http://example.com/", url.url);

        renderer.resetPosition(0);
        renderer.render(20000, 0);
        assertEquals("a reset drops the tags waiting for their time", 1, delivered.size());
        queue.rewind();
        renderer.render(20000, 0);
        assertEquals("the stream read again from its start", 2, delivered.size());
        renderer.disable();
    }

    @Test
    public void withALooperFramesArriveThroughItsHandler() {
        MetadataRenderer renderer = new MetadataRenderer(delivered::add, Looper.getMainLooper());
        queue.format(ID3);
        queueTag(0);
        renderer.enable(new Format[]{ID3}, stream, 0, false, 0);
        renderer.render(0, 0);
        renderer.render(0, 0);
        assertTrue(delivered.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        MetadataInputBuffer noTag = new MetadataInputBuffer();
        noTag.data = java.nio.ByteBuffer.wrap(new byte[]{1, 2, 3});
        assertNull("a buffer without a tag gives nothing", new id3.Id3Decoder().decode(noTag));
    }

    @Test
    public void framesCompareHashAndParcel() {
        Metadata frames = new Metadata(id3.Id3Decoder.decode(tag()));
        Metadata again = new Metadata(id3.Id3Decoder.decode(tag()));
        assertEquals(frames, again);
        assertEquals(frames.hashCode(), again.hashCode());
        assertNotEquals(new PrivFrame("owner", new byte[]{1}), new PrivFrame("owner", new byte[]{2}));
        assertNotEquals(new TxxxFrame("TXXX", null, "a"), new TxxxFrame("TIT2", null, "a"));
        Parcel parcel = Parcel.obtain();
        frames.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(frames, Metadata.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
