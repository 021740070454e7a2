package media.track;

public interface TrackGroupListener {
    /**
     * Runs on the renderer's handler looper, or on the render thread when no looper was given.
     */
    void onTrackGroup(TrackGroupArray trackGroupArray);
}
