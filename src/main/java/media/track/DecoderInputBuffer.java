package media.track;

/**
 * TrackGroupRenderer fills subsampleOffsetUs from the format's subsampleOffsetUs before selection.
 */
public final class DecoderInputBuffer extends decoder.DecoderInputBuffer {
    public long subsampleOffsetUs;

    public DecoderInputBuffer() {
        super(1);
    }
}
