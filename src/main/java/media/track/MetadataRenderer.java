/*
 * Each render call runs two steps. While the stream has not ended and fewer than five results
 * wait, it reads at most one sample and decodes it into the slot after the last queued one. It
 * then releases only the oldest result, and only if its timestamp has been reached. Delivery goes
 * through a Handler on the given Looper, or straight to the listener when no Looper is given.
 * onStreamChanged must set a decoder before render decodes anything; onPositionReset and
 * onDisabled empty the queue.
 */
package media.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import media.player.BaseRenderer;
import media.Format;
import media.FormatHolder;
import media.util.Assertions;
import media.util.Util;

import java.util.Arrays;

/**
 * Turns samples into Metadata results and hands each one to the listener once playback
 * reaches its timestamp. At most five results wait in a ring buffer.
 */
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
    /**
     * Size of the ring; queue and timestamps are indexed with the same slot.
     */
    private static final int MAXIMUM_BUFFER_SIZE = 5;
    private final MetadataInputBuffer decoderBuffer;
    private final MetadataOutput listener;
    private final Handler handler;
    private final FormatHolder formatHolder;
    private final MetadataDecoderFactory decoderFactory;
    private final long[] timestamps;
    /**
     * Slot i holds a decoded result, and timestamps[i] holds its sample time.
     */
    private final Metadata[] queue;

    /**
     * Set by the end-of-stream sample. After that render reads no more samples but still drains
     * queued results.
     */
    private boolean outputEnded;
    private MetadataDecoder decoder;
    private int queueSize;
    /**
     * readIndex is the oldest filled slot; queueSize counts filled slots from it, wrapping modulo
     * five.
     */
    private int readIndex;

    public MetadataRenderer(MetadataOutput listener, Looper looper) {
        this(listener, looper, MetadataDecoderFactory.DEFAULT);
    }

    public MetadataRenderer(MetadataOutput listener, Looper looper, MetadataDecoderFactory factory) {
        super(4);

        this.listener = Assertions.checkNotNull(listener);
        // A null Looper leaves handler null, so postMetadata calls the listener on the thread that
        // runs render.
        this.handler = looper == null ? null : Util.createHandler(looper, this);
        this.decoderFactory = Assertions.checkNotNull(factory);
        this.formatHolder = new FormatHolder();
        this.decoderBuffer = new MetadataInputBuffer();
        this.queue = new Metadata[MAXIMUM_BUFFER_SIZE];
        this.timestamps = new long[MAXIMUM_BUFFER_SIZE];
    }

    @Override
    public int supportsFormat(Format format) {
        if (decoderFactory.supportsFormat(format)) {
            // Returns 4 when supportsDrm accepts the format's DRM data with no session manager and
            // 2 otherwise; 0 means the factory cannot decode the format.
            return BaseRenderer.supportsDrm(null, format.drmInitData)
                    ? 4
                    : 2;
        } else {
            return 0;
        }
    }

    @Override
    protected void onStreamChanged(Format[] formats, long offsetUs) {
        // Only the first format of the new stream chooses the decoder.
        this.decoder = decoderFactory.createDecoder(formats[0]);
    }

    @Override
    protected void onDisabled() {
        // Clearing the decoder means render must not run again until onStreamChanged sets a new
        // one.
        resetQueue();
        decoder = null;
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) {
        resetQueue();
        // Clearing the flag lets render read samples again after a seek past the end.
        outputEnded = false;
    }

    @Override
    public boolean isEnded() {
        return outputEnded;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        if (!outputEnded && queueSize < MAXIMUM_BUFFER_SIZE) {
            decoderBuffer.clear();
            // Only a result of -4 carries a sample; any other result leaves the queue unchanged
            // for this call.
            if (readSource(formatHolder, decoderBuffer, false) == -4) {
                if (decoderBuffer.isEndOfStream()) {
                    outputEnded = true;
                } else if (!decoderBuffer.isDecodeOnly()) {
                    // Takes the offset from the format held by formatHolder, so a format must
                    // already have been read.
                    decoderBuffer.subsampleOffsetUs = formatHolder.format.subsampleOffsetUs;
                    decoderBuffer.flip();
                    // Ring buffer slot after the last queued entry
                    int position = (readIndex + queueSize) % MAXIMUM_BUFFER_SIZE;
                    Metadata metadata = decoder.decode(decoderBuffer);
                    // A null result is dropped without taking a slot.
                    if (metadata != null) {
                        queue[position] = metadata;
                        timestamps[position] = decoderBuffer.timeUs;
                        queueSize++;
                    }
                }
            }
        }
        // At most one result is released per call, even when several are already due.
        if (queueSize > 0) {
            long timeUs = timestamps[readIndex];
            // A timestamp equal to the position counts as due.
            if (timeUs <= positionUs) {
                postMetadata(queue[readIndex]);
                // Clearing the slot stops the array from keeping the delivered Metadata alive.
                queue[readIndex] = null;
                readIndex = (readIndex + 1) % MAXIMUM_BUFFER_SIZE;
                queueSize--;
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only message 0, posted by postMetadata, is expected; any other value throws.
        switch (message.what) {
            case 0:
                deliverMetadata((Metadata) message.obj);
                return true;
            default:
                throw new IllegalStateException();
        }
    }

    private void resetQueue() {
        // Queued results are dropped without delivery. Timestamps need no reset, because queueSize
        // decides which slots are read.
        Arrays.fill(queue, null);
        readIndex = 0;
        queueSize = 0;
    }

    private void postMetadata(Metadata metadata) {
        if (handler != null) {
            // Code 0 is the only one handleMessage accepts.
            handler.obtainMessage(0, metadata).sendToTarget();
        } else {
            deliverMetadata(metadata);
        }
    }

    private void deliverMetadata(Metadata metadata) {
        listener.onMetadata(metadata);
    }
}
