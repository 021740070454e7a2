package app.reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A buffering character input stream that supports a single operation:
 * reading strings separated by line ends ({@code \n} or {@code \r\n}).
 * Decodes using the specified {@code Charset}.
 *
 * Caller must always call {@code close()}.
 */
class LineReader implements Closeable {
    /** The underlying stream. */
    private final InputStream stream;

    /**
     * Held for decoding; the constructor accepts only UTF-8, so every line is decoded as UTF-8.
     */
    private final Charset charset;

    /** The buffer. */
    private byte[] buf;

    /**
     * A capacity of zero passes the check, but then every read asks for zero bytes and a line can
     * never be found.
     */
    public LineReader(InputStream stream, int capacity, Charset charset) {
        if (stream == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if (! charset.equals(StandardCharsets.UTF_8)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = stream;
        this.charset = charset;
        buf = new byte[capacity];
    }

    public LineReader(InputStream stream, Charset charset) {
        this(stream, 8192, charset);
    }

    /**
     * Reads new input data into the buffer. Call only with pos == end or
     * end == -1, depending on the desired outcome if the function throws.
     */
    private void fillBuffer() throws IOException {
        // A zero-byte read is not end of stream, so end becomes pos and the caller simply scans an
        // empty range.
        int result = stream.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * The offset into the buffer array of the head position. The next byte
     * to be read from the buffer is {@code buf[pos]}.
     */
    private int pos;

    /**
     * The offset into the buffer array of the tail position. The buffer
     * is "empty" if {@code pos == end}.
     */
    private int end;

    /**
     * Reads a line. A line is terminated by {@code "\n"} or {@code "\r\n"}.
     *
     * @return the next line not including the line-termination characters
     * @throws EOFException at the end of the stream
     * @throws IOException if the stream is already closed
     */
    public String readLine() throws IOException {
        // Locks on the stream rather than on this reader, so close() and readLine() exclude each
        // other.
        synchronized (stream) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Do we have an unconsumed \n in the buffer?
            if (pos >= end) {
                fillBuffer();
            }
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // A '\r' counts as part of the terminator only when it sits in the same
                    // buffered chunk as the '\n'. For "ab\r\n" at pos 0, i is 3, termLen is 2 and
                    // the line length is 3 - 0 - 2 + 1 = 2.
                    int termLen = i != pos && buf[i - 1] == '\r' ? 2 : 1;
                    String res = new String(buf, pos, i - pos - termLen + 1, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Fall back to appending into a ByteArrayOutputStream.
            // A trailing '\r' is dropped when the line is converted to a string.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                // Handles a '\r' that ended one chunk when the '\n' arrived at the very start of
                // the next chunk.
                @Override public String toString() {
                    int length = count;
                    if (length > 0 && buf[length - 1] == '\r') {
                        --length;
                    }
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            for (;;) {
                // Copies the unterminated tail before the buffer is overwritten by the next fill.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fill throws EOFException or IOException.
                end = -1;
                // If this throws, end stays -1, so the next readLine() refills instead of scanning
                // stale data, and the partial line is lost.
                fillBuffer();
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // When the '\n' is the first byte of the new chunk there is nothing more
                        // to copy.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (stream) {
            if (buf != null) {
                // Clearing the buffer first makes a second close() a no-op and makes later reads
                // fail with "closed".
                buf = null;
                stream.close();
            }
        }
    }
}
