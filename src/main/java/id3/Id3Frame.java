package id3;

import media.track.Metadata;

/**
 * A frame of an ID3 tag, known by its id (PRIV, TXXX, WXXX...).
 */
public abstract class Id3Frame implements Metadata.Entry {

    /**
     * Ids read from version 2.2 tags have three characters, later ones four.
     */
    public final String id;

    public Id3Frame(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
