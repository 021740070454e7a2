package extractor;

import java.io.IOException;

import media.Format;
import util.ParsableByteArray;

/**
 * Receives a track's format, its sample bytes and then each sample's metadata.
 */
public interface TrackOutput {

    /**
     * How a sample is encrypted: the cipher mode, the key id, and for pattern encryption the
     * number of encrypted and clear blocks.
     */
    final class CryptoData {

        public final int cryptoMode;
        public final byte[] encryptionKey;
        public final int encryptedBlocks;
        public final int clearBlocks;

        /**
         * The key array is held as passed, not copied.
         */
        public CryptoData(int cryptoMode, byte[] encryptionKey, int encryptedBlocks, int clearBlocks) {
            this.cryptoMode = cryptoMode;
            this.encryptionKey = encryptionKey;
            this.encryptedBlocks = encryptedBlocks;
            this.clearBlocks = clearBlocks;
        }
    }

    void format(Format format);

    int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws IOException, InterruptedException;

    void sampleData(ParsableByteArray data, int length);

    /**
     * Commits a sample whose last byte was written offset bytes before the current write
     * position. Flags: 1 key frame, 4 end of stream, 0x40000000 encrypted.
     */
    void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData);
}
