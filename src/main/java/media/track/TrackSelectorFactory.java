package media.track;

import id3.Id3Decoder;
import media.Format;

/**
 * Makes the selector that turns a format's samples into track groups.
 */
public interface TrackSelectorFactory {

    /** ID3 tags ("application/id3"): each sample is a tag, decoded into its frames. */
    TrackSelectorFactory DEFAULT = new TrackSelectorFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            return Id3Decoder.MIME_TYPE.equals(format.sampleMimeType);
        }

        @Override
        public TrackSelector createSelector(Format format) {
            if (!supportsFormat(format)) {
                throw new IllegalArgumentException("No selector for " + format.sampleMimeType);
            }
            return new Id3Decoder();
        }
    };

    boolean supportsFormat(Format format);

    TrackSelector createSelector(Format format);
}
