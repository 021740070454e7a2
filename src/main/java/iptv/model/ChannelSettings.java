/*
 * Holds the bitrate, buffer, stream server, disposition and time zone replies as plain fields with
 * getters and setters. LoginResponse receives the whole object through setProfile.
 */
package iptv.model;

/**
 * The five channel settings from the login profile, one reply each.
 */
public class ChannelSettings {

    /**
     * Every field stays null until its setter runs. The bitrate, buffer, disposition and time zone
     * replies each wrap one StringSettings block, reached through getData.
     */
    private BitrateResponse bitrate;
    private BufferResponse buffer;
    private StreamServerResponse server;
    private DispositionResponse disposition;
    private TimezoneResponse timezone;

    public BitrateResponse getBitrate() {
        return bitrate;
    }

    public BufferResponse getBuffer() {
        return buffer;
    }

    public StreamServerResponse getServer() {
        return server;
    }

    public DispositionResponse getDisposition() {
        return disposition;
    }

    public TimezoneResponse getTimezone() {
        return timezone;
    }

    public void setBitrate(BitrateResponse bitrate) {
        this.bitrate = bitrate;
    }

    public void setBuffer(BufferResponse buffer) {
        this.buffer = buffer;
    }

    public void setServer(StreamServerResponse server) {
        this.server = server;
    }

    public void setDisposition(DispositionResponse disposition) {
        this.disposition = disposition;
    }

    public void setTimezone(TimezoneResponse timezone) {
        this.timezone = timezone;
    }
}
