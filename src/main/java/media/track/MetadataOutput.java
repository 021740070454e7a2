/*
 * Receives each Metadata result that MetadataRenderer delivers.
 */
package media.track;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
