/*
 * Parses an ID3v2 tag from raw bytes. The entry point copies a buffer's readable bytes, and the
 * static decode checks the 10-byte header. It then walks frame headers up to the tag's declared
 * end and gives each body to frame. frame cuts strings with terminator and text, using the
 * encoding byte at the start of the body. No state is kept between calls.
 */
package id3;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.track.MetadataInputBuffer;
import media.track.Metadata;
import media.track.MetadataDecoder;
import util.ParsableByteArray;

/**
 * Decodes an ID3v2 tag (versions 2.2, 2.3 and 2.4) into its PRIV frames, its text frames (TXXX and
 * T...) and its URL frames (WXXX and W...); other frames are skipped. A buffer that holds no tag
 * gives null.
 */
public final class Id3Decoder implements MetadataDecoder {

    public static final String MIME_TYPE = "application/id3";

    /**
     * Indexed by a text frame's encoding byte: 0 ISO-8859-1, 1 UTF-16 with byte-order mark, 2
     * UTF-16BE, 3 UTF-8.
     */
    private static final Charset[] ENCODINGS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
            StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};

    @Override
    public Metadata decode(MetadataInputBuffer buffer) {
        ByteBuffer data = buffer.data;
        // Array indices are relative to the backing array, so arrayOffset is added to position and
        // limit; array() throws for a buffer with no accessible array.
        byte[] bytes = Arrays.copyOfRange(data.array(), data.arrayOffset() + data.position(), data.arrayOffset() + data.limit());
        List<Id3Frame> frames = decode(bytes);
        return frames == null ? null : new Metadata(frames);
    }

    /** The frames of the tag, or null when the bytes hold no ID3v2 tag. */
    public static List<Id3Frame> decode(byte[] bytes) {
        ParsableByteArray tag = new ParsableByteArray(bytes);
        // The header is "ID3", a major version byte, a revision byte, a flags byte and a 4-byte
        // size, so anything shorter than 10 bytes cannot be a tag.
        if (bytes.length < 10 || bytes[0] != 'I' || bytes[1] != 'D' || bytes[2] != '3') {
            return null;
        }
        tag.setPosition(3);
        int version = tag.readUnsignedByte();
        tag.skipBytes(2);
        // The declared size leaves out the 10-byte header, hence the +10. It is clamped to the
        // array: a declared 500 in a 200-byte array gives end = min(200, 510) = 200.
        int end = Math.min(bytes.length, 10 + tag.readSynchSafeInt());
        // Checked only after the header is read; a major version of 1 or 5 gives null even behind
        // a valid "ID3".
        if (version < 2 || version > 4) {
            return null;
        }
        int idLength = version == 2 ? 3 : 4;
        // v2.2 frame headers are a 3-char id plus a 3-byte size (6 bytes); later versions use a
        // 4-char id, a 4-byte size and 2 flag bytes (10 bytes).
        int headerLength = version == 2 ? 6 : 10;
        List<Id3Frame> frames = new ArrayList<>();
        while (end - tag.getPosition() >= headerLength) {
            String id = new String(bytes, tag.getPosition(), idLength, StandardCharsets.ISO_8859_1);
            // A zero byte where an id should start marks padding, so decoding stops there.
            if (id.charAt(0) == 0) {
                break;
            }
            tag.skipBytes(idLength);
            // Size is 24-bit in 2.2, a plain 32-bit int in 2.3 and synchsafe in 2.4.
            int size = version == 2 ? tag.readUnsignedInt24() : version == 3 ? tag.readUnsignedIntToInt() : tag.readSynchSafeInt();
            tag.skipBytes(version == 2 ? 0 : 2);
            // A body running past end stops the loop, but frames already gathered are still
            // returned.
            if (size > end - tag.getPosition()) {
                break;
            }
            byte[] body = new byte[size];
            tag.readBytes(body, 0, size);
            // The body has already been read, so a frame that frame rejects still moves the
            // position on to the next header.
            Id3Frame frame = frame(id, body);
            if (frame != null) {
                frames.add(frame);
            }
        }
        // An empty list means a valid tag with no recognised frames, unlike null.
        return frames;
    }

    private static Id3Frame frame(String id, byte[] body) {
        if (id.equals("PRIV") || id.equals("PRV")) {
            // The owner is a zero-terminated ISO-8859-1 string and the rest is private data. With
            // no terminator, ownerEnd is body.length and min makes the data empty.
            int ownerEnd = terminator(body, 0, 0);
            return new PrivFrame(text(body, 0, ownerEnd, 0), Arrays.copyOfRange(body, Math.min(body.length, ownerEnd + 1), body.length));
        }
        // Every other kept frame needs at least one body byte; ids starting with neither T nor W
        // give null.
        if (body.length < 1 || (id.charAt(0) != 'T' && id.charAt(0) != 'W')) {
            return null;
        }
        if (id.equals("TXXX") || id.equals("TXX") || id.equals("WXXX") || id.equals("WXX")) {
            int encoding = body[0];
            int descriptionEnd = terminator(body, 1, encoding);
            String description = text(body, 1, descriptionEnd, encoding);
            // The value starts after the description's terminator: with encoding 1 that is
            // descriptionEnd + 2.
            int valueStart = Math.min(body.length, descriptionEnd + terminatorLength(encoding));
            if (id.charAt(0) == 'T') {
                return new TxxxFrame(id, description, text(body, valueStart, terminator(body, valueStart, encoding), encoding));
            }
            // The URL value is read as ISO-8859-1 (encoding 0) whatever the frame's encoding byte
            // says.
            return new UrlLinkFrame(id, description, text(body, valueStart, terminator(body, valueStart, 0), 0));
        }
        if (id.charAt(0) == 'T') {
            // Other T frames hold an encoding byte and then one string, so they have no
            // description.
            return new TxxxFrame(id, null, text(body, 1, terminator(body, 1, body[0]), body[0]));
        }
        // Other W frames have no encoding byte, so the URL starts at offset 0.
        return new UrlLinkFrame(id, null, text(body, 0, terminator(body, 0, 0), 0));
    }

    private static int terminatorLength(int encoding) {
        // The UTF-16 encodings end strings with two zero bytes; 0, 3 and any unknown value end
        // with one.
        return encoding == 1 || encoding == 2 ? 2 : 1;
    }

    /** Where the string that starts at from ends: at its terminator, or at the end of the body. */
    private static int terminator(byte[] body, int from, int encoding) {
        int step = terminatorLength(encoding);
        // Steps by the terminator length from `from`, so for UTF-16 a zero pair counts only on a
        // character boundary. For example, 00 41 00 00 matches at from+2, not at from+1. A
        // trailing byte shorter than a step is never scanned.
        for (int i = from; i + step <= body.length; i += step) {
            if (body[i] == 0 && (step == 1 || body[i + 1] == 0)) {
                return i;
            }
        }
        return body.length;
    }

    private static String text(byte[] body, int from, int to, int encoding) {
        // body[0] is a signed byte, so an encoding byte of 0x80 or above arrives negative and,
        // like 4 and up, falls back to ISO-8859-1.
        Charset charset = encoding >= 0 && encoding < ENCODINGS.length ? ENCODINGS[encoding] : StandardCharsets.ISO_8859_1;
        // An empty or reversed range gives "".
        return to <= from ? "" : new String(body, from, to - from, charset);
    }
}
