package app.stream;

import decoder.DecoderInputBuffer;
import playback.PlaybackException;
import media.FormatHolder;

/**
 * Read side of a stream of formats and samples. isReady reports whether readData has anything to
 * return; readData fills either the format holder or the buffer.
 */
public interface SampleStream {

    /**
     * Returns whether data is available to be read.
     *
     * @return Whether data is available to be read.
     */
    boolean isReady();

    /**
     * Attempts to read the next format or buffer.
     *
     * @param formatHolder A {@link FormatHolder} to populate in the case of reading a format.
     * @param buffer A {@link DecoderInputBuffer} to populate in the case of reading a sample.
     * @param formatRequired Whether the caller requires that the format of the stream be read.
     * @return The result of the attempt to read from the stream.
     */
    int readData(
            FormatHolder formatHolder,
            DecoderInputBuffer buffer,
            boolean formatRequired);

    void maybeThrowError() throws PlaybackException;

    int skipData(long positionUs);
}
