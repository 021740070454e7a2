package media.player;

import app.stream.SampleStream;
import decoder.DecoderInputBuffer;
import media.Format;
import media.FormatHolder;

/**
 * A renderer of one track type that reads its samples from a SampleStream. enable, resetPosition
 * and disable drive the hooks that subclasses override.
 */
public abstract class BaseRenderer {

    private final int trackType;
    private SampleStream stream;
    /**
     * Added to the time of every sample that readSource returns, except end-of-stream buffers.
     */
    private long streamOffsetUs;

    protected BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    public final int getTrackType() {
        return trackType;
    }

    /** Whether the renderer can handle the DRM data the format needs: always when it needs none. */
    public static boolean supportsDrm(Object drmSessionManager, Object drmInitData) {
        // A format with no DRM data needs no manager; otherwise any non-null manager is taken as
        // able.
        return drmInitData == null || drmSessionManager != null;
    }

    /** Starts rendering the stream of these formats from positionUs; offsetUs is added to its times. */
    public final void enable(Format[] formats, SampleStream stream, long positionUs, boolean joining, long offsetUs) {
        // The stream comes first, so a subclass can choose its decoder in onStreamChanged before
        // onPositionReset clears its state.
        replaceStream(formats, stream, offsetUs);
        onPositionReset(positionUs, joining);
    }

    public final void replaceStream(Format[] formats, SampleStream stream, long offsetUs) {
        this.stream = stream;
        this.streamOffsetUs = offsetUs;
        onStreamChanged(formats, offsetUs);
    }

    public final void resetPosition(long positionUs) {
        // This calls the same hook as enable, but joining is always false.
        onPositionReset(positionUs, false);
    }

    public final void disable() {
        // readSource must not run again until enable or replaceStream sets a stream.
        stream = null;
        onDisabled();
    }

    protected void onStreamChanged(Format[] formats, long offsetUs) {
    }

    protected void onPositionReset(long positionUs, boolean joining) {
    }

    protected void onDisabled() {
    }

    /** 4: supported; 2: supported but for its DRM; 0: not supported. */
    public abstract int supportsFormat(Format format);

    public abstract boolean isEnded();

    public abstract boolean isReady();

    public abstract void render(long positionUs, long elapsedRealtimeUs);

    /**
     * Reads the next format (-5) or sample (-4) of the stream, or nothing (-3); a sample's time is
     * moved by the stream's offset.
     */
    protected final int readSource(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
        int result = stream.readData(formatHolder, buffer, formatRequired);
        // End-of-stream buffers keep their time. With an offset of 1000000, a sample at 500 moves
        // to 1000500.
        if (result == -4 && !buffer.isEndOfStream()) {
            buffer.timeUs += streamOffsetUs;
        }
        return result;
    }
}
