/*
 * Checks that LineReader splits UTF-8 input at "\n" and "\r\n", reports the end of the input with
 * EOFException, accepts no charset but UTF-8 and refuses reads once it is closed.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LineReaderTest {

    private static LineReader reader(String text, int capacity) {
        return new LineReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), capacity, StandardCharsets.UTF_8);
    }

    @Test
    public void linesEndWithNewlineOrCarriageReturnNewline() throws Exception {
        // Capacity 3 is smaller than a single word here: "один" takes 8 bytes in UTF-8, two per
        // letter, so lines and even single characters straddle refills, while 8192 holds the whole
        // input at once.
        for (int capacity : new int[]{8192, 3}) {
            LineReader reader = reader("один\nдва\r\n\r\nconclusion\r\n", capacity);
            assertEquals("один", reader.readLine());
            assertEquals("два", reader.readLine());
            // The "\r\n\r\n" pair yields one empty line; it is not skipped.
            assertEquals("", reader.readLine());
            assertEquals("conclusion", reader.readLine());
            try {
                reader.readLine();
                fail();
            } catch (EOFException expected) {
                // the end of the stream
            }
        }
    }

    @Test
    public void onlyUtf8IsReadAndAClosedReaderRefuses() throws Exception {
        try {
            // This constructor is checked only for the encoding it accepts, so an empty stream is
            // enough.
            new LineReader(new ByteArrayInputStream(new byte[0]), StandardCharsets.US_ASCII);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Unsupported encoding", expected.getMessage());
        }
        LineReader reader = reader("a\n", 16);
        reader.close();
        try {
            reader.readLine();
            fail();
        } catch (IOException expected) {
            assertEquals("LineReader is closed", expected.getMessage());
        }
    }
}
