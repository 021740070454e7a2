package playback;

/**
 * A failure while loading or playing media.
 */
public class PlaybackException extends Exception {

    /**
     * Keeps the cause so the underlying failure stays in the stack trace.
     */
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
