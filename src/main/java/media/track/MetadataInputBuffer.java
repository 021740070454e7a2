package media.track;

/**
 * MetadataRenderer fills subsampleOffsetUs from the format's subsampleOffsetUs before decoding.
 */
public final class MetadataInputBuffer extends decoder.DecoderInputBuffer {
    /**
     * Set again for each sample before flip, so it always follows the current format.
     */
    public long subsampleOffsetUs;

    public MetadataInputBuffer() {
        super(1);
    }
}
