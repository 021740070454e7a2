package media.track;

import decoder.DecoderInputBuffer;

/**
 * TrackGroupRenderer fills timeUs from the format's offsetUs before selection.
 */
public final class DecoderInputBuffer extends SampleBuffer {
    public long timeUs;

    public DecoderInputBuffer() {
        super(1);
    }
}
