package extractor;

import java.io.IOException;

/**
 * The bytes an extractor reads samples from.
 */
public interface ExtractorInput {

    /**
     * Reads up to length bytes into target at offset; returns the count read, or -1 at the end of
     * the input.
     */
    int read(byte[] target, int offset, int length) throws IOException, InterruptedException;
}
