/*
 * Decodes one filled metadata input buffer into a Metadata result.
 */
package media.track;

public interface MetadataDecoder {
    Metadata decode(MetadataInputBuffer buffer);
}
