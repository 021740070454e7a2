package media.track;

public interface TrackSelector {
    /**
     * Returns the groups for one buffer, or null to drop that buffer.
     */
    TrackGroupArray select(DecoderInputBuffer decoderInputBuffer);
}
