package media;

import media.util.Util;

/**
 * The format of a track's samples: its id, the MIME type of the samples, the offset added to the
 * time of subsamples, and the DRM data the samples need (null when they need none).
 */
public final class Format {

    /** A subsampleOffsetUs of this value means subsample times are already absolute. */
    public static final long OFFSET_SAMPLE_RELATIVE = Long.MAX_VALUE;

    public final String id;
    public final String sampleMimeType;
    public final long subsampleOffsetUs;
    public final Object drmInitData;

    public Format(String id, String sampleMimeType, long subsampleOffsetUs, Object drmInitData) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.subsampleOffsetUs = subsampleOffsetUs;
        this.drmInitData = drmInitData;
    }

    /**
     * Builds a new Format and leaves this one unchanged; only the offset differs.
     */
    public Format copyWithSubsampleOffsetUs(long subsampleOffsetUs) {
        return new Format(id, sampleMimeType, subsampleOffsetUs, drmInitData);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so only exact Format objects compare equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Format other = (Format) obj;
        // Uses the same four fields as hashCode, which keeps the two consistent.
        return subsampleOffsetUs == other.subsampleOffsetUs && Util.areEqual(id, other.id)
                && Util.areEqual(sampleMimeType, other.sampleMimeType) && Util.areEqual(drmInitData, other.drmInitData);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (sampleMimeType == null ? 0 : sampleMimeType.hashCode());
        // Folds the high 32 bits of the long into the low ones, as Long.hashCode does.
        result = 31 * result + (int) (subsampleOffsetUs ^ (subsampleOffsetUs >>> 32));
        // Depends on drmInitData's own hashCode agreeing with its equals.
        return 31 * result + (drmInitData == null ? 0 : drmInitData.hashCode());
    }
}
