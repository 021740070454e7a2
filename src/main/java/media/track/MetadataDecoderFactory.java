package media.track;

import id3.Id3Decoder;
import media.Format;

/**
 * Makes the decoder that turns a format's samples into metadata.
 */
public interface MetadataDecoderFactory {

    /** ID3 tags ("application/id3"): each sample is a tag, decoded into its frames. */
    MetadataDecoderFactory DEFAULT = new MetadataDecoderFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            // Only this exact sample MIME type matches.
            return Id3Decoder.MIME_TYPE.equals(format.sampleMimeType);
        }

        @Override
        public MetadataDecoder createDecoder(Format format) {
            // The check is repeated so an unsupported format fails here, at creation, rather than
            // later in decoding.
            if (!supportsFormat(format)) {
                throw new IllegalArgumentException("No decoder for " + format.sampleMimeType);
            }
            return new Id3Decoder();
        }
    };

    boolean supportsFormat(Format format);

    MetadataDecoder createDecoder(Format format);
}
